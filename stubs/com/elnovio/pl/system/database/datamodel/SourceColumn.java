// Stand-in for the platform's column of a main table.
package com.elnovio.pl.system.database.datamodel;

public class SourceColumn implements DBColumn {
  private final String _name;
  private final gw.datatype.IDataType _dataType;

  public SourceColumn(String name) {
    this(name, null);
  }

  public SourceColumn(String name, gw.datatype.IDataType dataType) {
    _name = name;
    _dataType = dataType;
  }

  public gw.datatype.IDataType getDataType() {
    return _dataType;
  }

  public String getName() {
    return _name;
  }
}
