// Stand-in for the platform's default data files: the system tables are WEB-INF/config/import/systemtables.xml of the
// stand-in web application (see ResourceLocatorFinder); there are no other system files.
package com.elnovio.pl.system.server;

import com.elnovio.modules.path.ResourceLocatorFinder;

import java.io.File;

public class DefaultDataFactoryImpl implements DefaultDataFactory {
  public DefaultDataFile getSystemTablesFile() {
    return new DefaultDataFile(new File(ResourceLocatorFinder.get().getServletContextRoot(), "WEB-INF/config/import/systemtables.xml"));
  }

  public DefaultDataFile[] getSystemFilesExcludingSystemTables() {
    return new DefaultDataFile[0];
  }
}
