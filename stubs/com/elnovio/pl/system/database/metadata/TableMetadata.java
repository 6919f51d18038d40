// Stand-in for the platform's table metadata: an entity type's table is <table prefix>_<type name in lower case>; a
// subtype's rows live in the table of its root supertype.
package com.elnovio.pl.system.database.metadata;

import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Iterator;

public class TableMetadata {
  private final IEntityType _type;

  private TableMetadata(IEntityType type) {
    _type = type;
  }

  public static TableMetadata getTableMetadata(IEntityType type) {
    return new TableMetadata(type);
  }

  public static String getTableName(IEntityType type) {
    while (type.getSupertype_Entity() != null) {
      type = type.getSupertype_Entity();
    }
    return SchemaConstants.getConstants().getTablePrefix() + "_" + type.getRelativeName().toLowerCase();
  }

  public String getTableName() {
    return getTableName(_type);
  }

  /** A column has the property's name; a link's column holds the key of the linked entity and is named name + "ID". */
  public static String getColumnName(IEntityPropertyInfo property) {
    return property instanceof com.elnovio.commons.entity.type2.IQueryablePropertyInfoInternal
        && ((com.elnovio.commons.entity.type2.IQueryablePropertyInfoInternal) property).isLink() ? property.getName() + "ID" : property.getName();
  }

  /** The column of the given name, or null if the type has no such property. */
  public DBColumnMetadata getColumnByName(String columnName) {
    for (Iterator<IEntityPropertyInfo> it = _type.getEntityProperties(); it.hasNext(); ) {
      IEntityPropertyInfo property = it.next();
      if (getColumnName(property).equalsIgnoreCase(columnName)) {
        return DBColumnMetadata.getColumn(property);
      }
    }
    return null;
  }

  public IEntityType getType() {
    return _type;
  }

  /** The tables this one links to, which a safe load order puts first; the stand-in schema has no links. */
  public java.util.List<TableMetadata> getSafeOrderingTables() {
    return java.util.Collections.emptyList();
  }

  /** The indexes of the table; the stand-in schema has none. */
  public java.util.Collection<Index> getIndexes() {
    return java.util.Collections.emptyList();
  }

  /** Whether loading the staging table replaces the main table's rows; not so in the stand-in. */
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TableMetadata && ((TableMetadata) o)._type.equals(_type);
  }

  @Override
  public int hashCode() {
    return _type.hashCode();
  }

  /** The column that stores the property. */
  public static DBColumnMetadata getColumnMetadata(IEntityPropertyInfo property) {
    return DBColumnMetadata.getColumn(property);
  }

  /** The name of the entity type of the table. */
  public String getEntityName() {
    return _type.getRelativeName();
  }
}
