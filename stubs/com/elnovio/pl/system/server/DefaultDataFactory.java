// Stand-in for the platform's list of the default data files of the application.
package com.elnovio.pl.system.server;

public interface DefaultDataFactory {
  DefaultDataFile getSystemTablesFile();

  DefaultDataFile[] getSystemFilesExcludingSystemTables();
}
