// Stand-in for the platform's column metadata: the column that stores an entity property.
package com.elnovio.pl.system.database.metadata;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

public class DBColumnMetadata {
  private final IEntityPropertyInfo _property;

  private DBColumnMetadata(IEntityPropertyInfo property) {
    _property = property;
  }

  public static DBColumnMetadata getColumn(IEntityPropertyInfo property) {
    return new DBColumnMetadata(property);
  }

  /** The table of the entity type that owns the property. */
  public TableMetadata getTable() {
    return TableMetadata.getTableMetadata(_property.getOwnersType_Entity());
  }

  public String getColumnName() {
    return TableMetadata.getColumnName(_property);
  }

  public IEntityType[] getOwnersIntrinsicType() {
    return new IEntityType[] {_property.getOwnersType_Entity()};
  }

  public IPropertyInfo getPropertyInfo(IEntityType owner) {
    return _property;
  }

  /** The data type of the column, or null when the property has none. */
  public gw.datatype.IDataType getDataType() {
    return _property instanceof com.elnovio.commons.entity.type2.StandInPropertyBase
        ? ((com.elnovio.commons.entity.type2.StandInPropertyBase) _property).getDataType() : null;
  }
}
