// Stand-in for the platform's result of one failed database consistency check.
package gw.api.webservice.systemTools;

public class DBConsistencyCheckResult {
  private final String _description;

  public DBConsistencyCheckResult(String description) {
    _description = description;
  }

  public String getConsistencyCheckDescription() {
    return _description;
  }

  @Override
  public String toString() {
    return _description;
  }
}
