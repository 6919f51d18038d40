// Stand-in for the platform's restriction of a query's table: its predicates and nested AND and OR restrictions.
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.InListComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.List;

public class DBRestriction implements Restriction {
  private final TableObjectImpl _tableObject;
  public boolean _findRetiredBeans;
  public final List<Predicate> _predicates = new ArrayList<Predicate>();
  public final List<DBRestriction> _andRestrictions = new ArrayList<DBRestriction>();
  public final List<DBRestriction> _orRestrictions = new ArrayList<DBRestriction>();

  public DBRestriction(TableObjectImpl tableObject) {
    _tableObject = tableObject;
  }

  public void compareEquals(IEntityPropertyInfo property, Object value, boolean ignoreCase) {
    compare(property, Relop.EQ_RELOP, value, ignoreCase);
  }

  public void compare(IEntityPropertyInfo property, Relop relop, Object value, boolean ignoreCase) {
    _predicates.add(new ComparisonPredicate(new DBColumnData(_tableObject, property), relop, value, ignoreCase));
  }

  public void compareValueListWithInClause(IEntityPropertyInfo property, Object[] values) {
    _predicates.add(new InListComparisonPredicate(new DBColumnData(_tableObject, property), values));
  }

  public void setFindRetiredBeans(boolean findRetiredBeans) {
    _findRetiredBeans = findRetiredBeans;
  }

  @Override
  public String toString() {
    return _predicates.toString();
  }
}
