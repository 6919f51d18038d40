// Stand-in for the platform's database upgrader settings.
package com.elnovio.pl.system.database.config;

public class UpgraderConfiguration {
  public DataspaceConfig getDataspaceConfig() {
    return new DataspaceConfig(new com.elnovio.pl.system.server.config.database.DatabaseXMLNode().getUpgradeXMLNode().getOraDbDdlXMLNode());
  }

  public int getDegreeOfParallelismForDDL() {
    return 1;
  }
}
