// Stand-in for the platform's column of a query's table: a property of the table's entity type.
package com.elnovio.pl.system.database.impl;

import gw.entity.IEntityPropertyInfo;

public class DBColumnData {
  private final TableObjectImpl _tableObject;
  private final IEntityPropertyInfo _property;

  public DBColumnData(TableObjectImpl tableObject, IEntityPropertyInfo property) {
    _tableObject = tableObject;
    _property = property;
  }

  public IEntityPropertyInfo getProperty() {
    return _property;
  }

  /** The alias of the table the column belongs to. */
  public String getExposedTableName() {
    return _tableObject.getAlias();
  }

  @Override
  public String toString() {
    return _tableObject.getAlias() + "." + _property.getName();
  }
}
