// Stand-in for the platform's configuration of the data spaces (tablespaces) the tables go into.
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import java.util.Collections;
import java.util.Set;

public class DataspaceConfig {
  private final String _tableDataspace;

  public DataspaceConfig(DatabaseXMLNode.OraDbDdlXMLNode node) {
    _tableDataspace = node.getTableDataspace();
  }

  public String getTableDataspace() {
    return _tableDataspace;
  }

  /** The data space of a table group (every group uses the one configured data space here). */
  public String getTableDataspace(String tableGroup) {
    return _tableDataspace;
  }

  public String getAdminDataspace() {
    return _tableDataspace;
  }

  public Set<String> getAllConfiguredDataspaces() {
    return Collections.singleton(_tableDataspace);
  }
}
