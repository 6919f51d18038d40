// Stand-in for the platform's row of a database dictionary query.
package com.elnovio.pl.system.database.directaccess;

import java.util.Map;

public class DictionaryQueryRow {
  private final Map<String, Object> _values;

  public DictionaryQueryRow(Map<String, Object> values) {
    _values = values;
  }

  public <T> T getColumnValue(Class<T> type, String columnName) {
    return type.cast(_values.get(columnName));
  }
}
