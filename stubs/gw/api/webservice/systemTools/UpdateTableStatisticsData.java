// Stand-in for the platform's statistics update statements of one table.
package gw.api.webservice.systemTools;

public class UpdateTableStatisticsData {
  private final String[] _statements;

  public UpdateTableStatisticsData(String[] statements) {
    _statements = statements;
  }

  public String[] getStatisticsUpdateStatements() {
    return _statements;
  }
}
