// Stand-in for the platform's entity query. The stand-in platform has no database, so a query finds
// no entities; its restrictions are only recorded.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QueryImpl<T> implements Query<T> {
  private final IEntityType _type;
  private final TableObject _primaryTable = new TableObject();

  public QueryImpl(IEntityType type) {
    _type = type;
  }

  public IQueryBeanResult<T> getProcessor() {
    return new ListQueryProcessor<T>(Collections.<T>emptyList(), _type) {
      @Override
      public String toString() {
        return "query of " + _type + " where " + _primaryTable.getRestriction();
      }
    };
  }

  public TableObject getPrimaryTableObject() {
    return _primaryTable;
  }

  /** The table a query selects from. */
  public static class TableObject {
    private final Restriction _restriction = new Restriction();

    public Restriction getRestriction() {
      return _restriction;
    }
  }

  /** The conditions of a query, joined by AND. */
  public static class Restriction {
    private final List<String> _conditions = new ArrayList<String>();

    public void compareEquals(IEntityPropertyInfo property, Object value, boolean ignoreCase) {
      _conditions.add(property.getName() + (ignoreCase ? " =(ignoring case) " : " = ") + value);
    }

    public void compareValueListWithInClause(IEntityPropertyInfo property, Object[] values) {
      _conditions.add(property.getName() + " IN " + Arrays.toString(values));
    }

    @Override
    public String toString() {
      return String.join(" AND ", _conditions);
    }
  }
}
