// Stand-in for the platform's metadata of a column that holds one value.
package com.elnovio.pl.system.database.metadata;

import gw.datatype.IDataType;

public interface ScalarColumnMetadata {
  IDataType getDataType();

  /** The database sequence that numbers the column, or null. */
  String getSequenceName();

  String getColumnName();
}
