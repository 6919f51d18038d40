// Stand-in for the platform's IDataType: the data type of an entity column.
package gw.datatype;

import gw.lang.reflect.IPropertyInfo;

public interface IDataType {
  ConstrainedDataType asConstrainedDataType();

  PersistentDataType asPersistentDataType();

  /** A data type's length constraint. */
  interface ConstrainedDataType {
    Integer getLength(Object owner, IPropertyInfo property);
  }

  /** A data type's storage in the database. */
  interface PersistentDataType {
    GWJdbcType getJdbcType();

    boolean isEncrypted();
  }
}
