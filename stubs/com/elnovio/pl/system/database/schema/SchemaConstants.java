// Stand-in for the platform's schema constants: the table prefix is the application code.
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.server.Version;

public class SchemaConstants {
  private static final SchemaConstants INSTANCE = new SchemaConstants();

  public static SchemaConstants getConstants() {
    return INSTANCE;
  }

  public String getTablePrefix() {
    return Version.getAppCode().toLowerCase();
  }

  /** For example "cc_claim" gives "ccst_claim". */
  public String transformTableToStagingTable(String tableName) {
    int separator = tableName.indexOf('_');
    return tableName.substring(0, separator) + "st" + tableName.substring(separator);
  }

  /** The table of the typelist, as DBTypeListTable names it. */
  public String getTypeListTableName(gw.entity.ITypeList typeList) {
    return com.elnovio.pl.system.database.datamodel.DBTypeListTable.getTableName(typeList);
  }

  /** For example "px" gives "pxsh". */
  public String getShadowTablePrefix() {
    return getTablePrefix() + "sh";
  }
}
