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

  public void compareStartsWith(IEntityPropertyInfo property, String value, boolean ignoreCase, boolean negated) {
    _predicates.add(like(property, value, ignoreCase, negated, false));
  }

  public void compareContains(IEntityPropertyInfo property, String value, boolean ignoreCase, boolean negated) {
    _predicates.add(like(property, value, ignoreCase, negated, true));
  }

  private Predicate like(IEntityPropertyInfo property, final String value, final boolean ignoreCase, final boolean negated,
                         final boolean contains) {
    final DBColumnData column = new DBColumnData(_tableObject, property);
    return new com.elnovio.pl.system.database.impl.predicate.LikePredicate() {
      public DBColumnData getColumn() {
        return column;
      }

      public String getValue() {
        return value;
      }

      public boolean isIgnoreCase() {
        return ignoreCase;
      }

      public boolean isContainsSearch() {
        return contains;
      }

      public boolean isNegated() {
        return negated;
      }

      @Override
      public String toString() {
        return column + (negated ? " NOT" : "") + " LIKE " + (contains ? "%" : "") + value + "%";
      }
    };
  }

  public void joinQueryAsNotExistsSubselect(final IEntityPropertyInfo linkProperty,
                                            com.elnovio.pl.system.database.Query<? extends entity.KeyableBean> query) {
    final TableObjectImpl inner = (TableObjectImpl) query.getPrimaryTableObject();
    _predicates.add(new com.elnovio.pl.system.database.impl.predicate.TableObjectExistsSubqueryPredicate() {
      public TableObjectImpl getInnerTO() {
        return inner;
      }

      public IEntityPropertyInfo getOurColumn() {
        return linkProperty;
      }

      public IEntityPropertyInfo getInnerTOColumn() {
        return entity.KeyableBean.ID_DYNPROP.get(inner.getPrimaryObjectType());
      }

      public boolean isConvertToNotIn() {
        return true;
      }
    });
  }

  public void setFindRetiredBeans(boolean findRetiredBeans) {
    _findRetiredBeans = findRetiredBeans;
  }

  @Override
  public String toString() {
    return _predicates.toString();
  }
}
