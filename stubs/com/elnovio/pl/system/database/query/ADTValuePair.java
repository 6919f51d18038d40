// Stand-in for the platform's bind parameter of a query: a value and its JDBC form.
package com.elnovio.pl.system.database.query;

public class ADTValuePair {
  private final Object _value;

  public ADTValuePair(Object value) {
    _value = value;
  }

  public Object getGWJdbcValue() {
    return _value;
  }
}
