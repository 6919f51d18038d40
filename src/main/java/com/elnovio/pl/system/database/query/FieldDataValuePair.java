/*
 * Pairs a typed value, kept by ADTValuePair, with the column name and optional sequence name it is
 * written to. Each constructor leads to the four-argument one: column metadata and DB columns
 * supply their own data type and name, and entity properties are first resolved to their source
 * column through the database data model. Equality and hashing extend the parent's with the
 * sequence and column name.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.ScalarColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class FieldDataValuePair extends ADTValuePair {

  private String _sequence;
  private String _columnName;

  public FieldDataValuePair(ScalarColumnMetadata column, Object value) {
    // Unlike the DBColumn and property forms, this takes the sequence name from the column
    // metadata instead of from the caller.
    this(column.getDataType(), value, column.getSequenceName(), column.getColumnName());
  }

  public FieldDataValuePair(IDataType dataType, Object value, String sequence, String columnName) {
    super(dataType, value);
    _sequence = sequence;
    _columnName = columnName;
  }

  public FieldDataValuePair(DBColumn column, Object value, String sequence) {
    this(column.getDataType(), value, sequence, column.getName());
  }

  public FieldDataValuePair(DBColumn column, Object value) {
    // A null sequence means no sequence is tied to this value; equals treats two null sequences as
    // equal.
    this(column, value, null);
  }

  public FieldDataValuePair(IEntityPropertyInfo propertyInfo, Object value, String sequence) {
    // Resolves the property to its column before delegating, so the pair's data type and name come
    // from the column, not from the property.
    this(getSourceColumn(propertyInfo), value, sequence);
  }

  public FieldDataValuePair(IEntityPropertyInfo propertyInfo, Object value) {
    this(propertyInfo, value, null);
  }

  public String getSequence() {
    return _sequence;
  }

  public String getColumnName() {
    return _columnName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FieldDataValuePair)) return false;
    if (!super.equals(o)) return false;

    final FieldDataValuePair fieldDataValuePair = (FieldDataValuePair) o;

    // Null-safe comparison: two null column names match, but null never matches a non-null name.
    if (_columnName != null ? !_columnName.equals(fieldDataValuePair._columnName) : fieldDataValuePair._columnName != null) return false;
    if (_sequence != null ? !_sequence.equals(fieldDataValuePair._sequence) : fieldDataValuePair._sequence != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Combines the parent's hash with each field using the multiplier 29, and a null field adds 0,
    // which keeps the hash consistent with equals.
    result = 29 * result + (_sequence != null ? _sequence.hashCode() : 0);
    result = 29 * result + (_columnName != null ? _columnName.hashCode() : 0);
    return result;
  }

  /**
   * Finds the table for the property's owning entity type, then looks up the column by the name
   * TableMetadata gives for the property and casts it to SourceColumn.
   */
  private static SourceColumn getSourceColumn(IEntityPropertyInfo propertyInfo) {
    IEntityType type = propertyInfo.getOwnersType_Entity();
    DBTable dbTable = getDBTable(type);
    return (SourceColumn) dbTable.getDBColumn(getColumnName(propertyInfo));
  }

  private static DBTable getDBTable(IEntityType type) {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTable(type);
  }

  private static String getColumnName(IEntityPropertyInfo propertyInfo) {
    return TableMetadata.getColumnName(propertyInfo);
  }
}
