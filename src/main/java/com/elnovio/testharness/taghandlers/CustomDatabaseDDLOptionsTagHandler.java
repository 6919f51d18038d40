/*
 * For a test carrying a CustomDatabaseDDLOptions annotation, loads a DDL options file from the
 * test's resource package and applies it to the system configuration at startup, then puts the
 * earlier configuration back afterward. replaceDependencies picks the file by database type,
 * parses it, saves the current configuration in a field and registers a startup callback.
 * restoreDependencies reads that field, so it depends on replaceDependencies having run first.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Databaseddloptions;
import com.elnovio.pl.system.server.config.Db2ddloptions;
import com.elnovio.pl.system.server.config.Oracleddloptions;
import com.elnovio.pl.system.server.config.Sqlserverddloptions;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.testharness.annotations.CustomDatabaseDDLOptions;

import gw.fs.IFile;
import gw.pl.util.FileUtil;
import gw.testharness.TestBase;

import java.io.IOException;

public class CustomDatabaseDDLOptionsTagHandler implements EnvironmentTagHandler, ImInUrConfig {

  /**
   * Configuration in effect before replacement. It is null until replaceDependencies sets it.
   */
  private SystemConfiguration _oldConfig;

  @Override
  public void replaceDependencies(TestBase test) {

    final DBType dbType = ServerDependencies.getSystemConfiguration().getDatabase().getDbType();

    final CustomDatabaseDDLOptions annotation = test.getAnnotation(CustomDatabaseDDLOptions.class);

    // Example: on Oracle with annotation value "ddl.xml" the file name is "oracleddl.xml". On any
    // other database type the prefix is empty and the value is used alone.
    String configFileName = (dbType.isOracle() ? "oracle" :
        dbType.isSQLServer() ? "sqlserver" : dbType.isDB2() ? "db2" : "") + annotation.value();

    final IFile ddlOptionsFile = test.getResourcePackageAsIDirectory().file(configFileName);
    final Databaseddloptions ddlOpts;
    try {
      ddlOpts = ConfigParser.parseDatabaseDDLOptions(FileUtil.getContent(ddlOptionsFile), ddlOptionsFile.getName());
    } catch (IOException e) {
      // A read failure surfaces as an unchecked exception before the old configuration is saved.
      throw new RuntimeException(e);
    }

    _oldConfig = ServerDependencies.getSystemConfiguration();
    // The options are applied in the startup callback, after start() has loaded the configuration,
    // so they override what the default configuration loaded. The old configuration is kept for
    // restoreDependencies.
    MutableSystemConfigurationImpl.initWithStartupCallback(c -> {
        // The casts through Object let the one parsed value reach whichever vendor-specific setter
        // applies. A database type matching none of the three branches leaves the configuration
        // unchanged.
        if (dbType.isSQLServer()) {
          c.getDatabase().setSqlserverDDLOptions((Sqlserverddloptions) (Object) ddlOpts);
        } else if (dbType.isOracle()) {
          c.getDatabase().setOracleDDLOptions((Oracleddloptions) (Object) ddlOpts);
        } else if (dbType.isDB2()) {
          c.getDatabase().setDb2DDLOptions((Db2ddloptions) (Object) ddlOpts);
        }
    });
  }

  @Override
  public void restoreDependencies(TestBase test) {
    ServerDependencies.setSystemConfiguration(_oldConfig);
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
