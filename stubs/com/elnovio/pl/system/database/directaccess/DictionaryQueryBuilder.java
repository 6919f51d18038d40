// Stand-in for the platform's builder of queries on the database dictionary.
package com.elnovio.pl.system.database.directaccess;

import java.util.ArrayList;
import java.util.List;

public class DictionaryQueryBuilder {
  private final StringBuilder _sql = new StringBuilder();
  private final List<Object> _bindValues = new ArrayList<>();

  public DictionaryQueryBuilder append(String sql) {
    _sql.append(sql);
    return this;
  }

  public DictionaryQueryBuilder appendAsBindVariable(Object value) {
    _sql.append('?');
    _bindValues.add(value);
    return this;
  }

  /** The values of the bind variables, in their order in the SQL. */
  public List<Object> getBindValues() {
    return _bindValues;
  }

  @Override
  public String toString() {
    return _sql.toString();
  }
}
