// Stand-in for the platform's importer of the default data; tests register a callback told after each import.
package com.elnovio.pl.system.database.upgrade.step;

public class DefaultDataFileImporterImpl {
  private static DefaultDataFileImportCallback _callbackForTests;

  public static void setCallbackForTests(DefaultDataFileImportCallback callback) {
    _callbackForTests = callback;
  }

  public static DefaultDataFileImportCallback getCallbackForTests() {
    return _callbackForTests;
  }
}
