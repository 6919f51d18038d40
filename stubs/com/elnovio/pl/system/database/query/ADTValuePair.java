// Stand-in for the platform's bind parameter of a query: a value, its data type (when known) and its JDBC form.
package com.elnovio.pl.system.database.query;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

public class ADTValuePair {
  private final IDataType _dataType;
  private final Object _value;

  public ADTValuePair(Object value) {
    this(null, value);
  }

  public ADTValuePair(IDataType dataType, Object value) {
    _dataType = dataType;
    _value = value;
  }

  public Object getGWJdbcValue() {
    return _value;
  }

  public IDataType getDataType() {
    return _dataType;
  }

  /** The JDBC type of the data type, or else of the value's class. */
  public GWJdbcType getGWJdbcType() {
    if (_dataType != null) {
      return _dataType.asPersistentDataType().getJdbcType();
    }
    return _value == null ? null : GWJdbcType.valueOf(_value.getClass());
  }
}
