// Stand-in for the platform's callback after the default data was imported.
package com.elnovio.pl.system.database.upgrade.step;

public interface DefaultDataFileImportCallback {
  void defaultDataImported();
}
