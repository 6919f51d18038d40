// Stand-in for the platform's outcome of an XML data import: its error messages.
package com.elnovio.pl.system.exim;

public class ImportResults {
  private final String[] _errorLog;

  public ImportResults(String[] errorLog) {
    _errorLog = errorLog;
  }

  public String[] getErrorLog() {
    return _errorLog;
  }
}
