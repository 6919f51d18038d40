// Stand-in for the platform's IDataType: the data type of an entity column.
package gw.datatype;

import gw.lang.reflect.IPropertyInfo;

public interface IDataType {
  ConstrainedDataType asConstrainedDataType();

  PersistentDataType asPersistentDataType();

  /** The type of the values of columns of this data type. */
  default gw.lang.reflect.IType getValueType() {
    return null;
  }

  /** A data type's length constraint. */
  interface ConstrainedDataType {
    Integer getLength(Object owner, IPropertyInfo property);

    default Integer getPrecision(Object owner, IPropertyInfo property) {
      return null;
    }

    default Integer getScale(Object owner, IPropertyInfo property) {
      return null;
    }

    /** The allowed values; a null end is unbounded. */
    default gw.api.util.Range<? extends Number> getRange(Object owner, IPropertyInfo property) {
      return new gw.api.util.Range<Number>(null, null, false, false);
    }

    /** The currency of an amount column. */
    default typekey.Currency getCurrency(Object owner, IPropertyInfo property) {
      return null;
    }
  }

  /** A data type's storage in the database. */
  interface PersistentDataType {
    GWJdbcType getJdbcType();

    boolean isEncrypted();

    /** The length of a text column; 0 for other columns. */
    int getLength();

    /** The value as an SQL literal of this type: NULL, or as SQLUtil writes it, except that a key is quoted text. */
    default String toSqlLiteral(Object value) {
      return value == null ? "NULL" : com.elnovio.pl.system.database.SQLUtil.getSQLStringValue(
          value instanceof gw.pl.persistence.core.Key ? value.toString() : value);
    }
  }
}
