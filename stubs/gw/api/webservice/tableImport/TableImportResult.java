// Stand-in for the platform's outcome of a table import: its number of errors and its load command.
package gw.api.webservice.tableImport;

public class TableImportResult {
  private final int _numErrors;
  private final Integer _loadCommandID;
  private String _strErrorMessage;

  public TableImportResult(int numErrors, Integer loadCommandID) {
    _numErrors = numErrors;
    _loadCommandID = loadCommandID;
  }

  public int getNumErrors() {
    return _numErrors;
  }

  public Integer getLoadCommandID() {
    return _loadCommandID;
  }

  public String getStrErrorMessage() {
    return _strErrorMessage;
  }

  public void setStrErrorMessage(String message) {
    _strErrorMessage = message;
  }
}
