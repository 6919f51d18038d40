// Stand-in for the platform's table of a typelist: <table prefix>_<typelist name in lower case>, as entity tables are named.
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.entity.ITypeList;

public class DBTypeListTable {
  public static String getTableName(ITypeList typeList) {
    return SchemaConstants.getConstants().getTablePrefix() + "_" + typeList.getRelativeName().toLowerCase();
  }
}
