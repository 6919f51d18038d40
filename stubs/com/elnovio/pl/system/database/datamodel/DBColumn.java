// Stand-in for the platform's column of a table.
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IDataType;

public interface DBColumn {
  String getName();

  IDataType getDataType();
}
