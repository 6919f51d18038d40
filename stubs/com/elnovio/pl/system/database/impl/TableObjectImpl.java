// Stand-in for the platform's table of a query: the queried entity type, its restriction and its joins. Its alias is
// given by TableAliasGenerator before the query runs.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableObjectImpl implements TableObject {
  private final IEntityType _primaryObjectType;
  private final DBRestriction _restriction = new DBRestriction(this);
  private final List<JoinCondition> _joinConditions = new ArrayList<JoinCondition>();
  private String _alias;
  /** The restriction on the groups of this table's rows, when the query has one. */
  public DBRestriction _havingRestriction;

  public TableObjectImpl(IEntityType primaryObjectType) {
    _primaryObjectType = primaryObjectType;
  }

  public IEntityType getPrimaryObjectType() {
    return _primaryObjectType;
  }

  public DBRestriction getRestriction() {
    return _restriction;
  }

  public String getAlias() {
    return _alias;
  }

  public void setAlias(String alias) {
    _alias = alias;
  }

  public Iterator<JoinCondition> getAllJoinConditionsIterator() {
    return _joinConditions.iterator();
  }

  @Override
  public String toString() {
    return _primaryObjectType.getRelativeName() + " " + _alias + " where " + _restriction;
  }
}
