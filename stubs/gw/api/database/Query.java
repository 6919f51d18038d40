// Stand-in for the platform's public query API: a wrapper around the internal query.
package gw.api.database;

public class Query<T> {
  private final com.elnovio.pl.system.database.Query<T> _rawQuery;

  public Query(com.elnovio.pl.system.database.Query<T> rawQuery) {
    _rawQuery = rawQuery;
  }

  public com.elnovio.pl.system.database.Query<T> getRawQuery() {
    return _rawQuery;
  }

  /** The entities the query finds. */
  public IQueryBeanResult<T> select() {
    return _rawQuery.getProcessor();
  }

  /** Adds the condition that the property compares to the value by the operator. */
  public Query<T> compare(gw.entity.IEntityPropertyInfo property, Relop relop, Object value) {
    _rawQuery.getPrimaryTableObject().getRestriction().compare(property, relop.getRelop(), value, false);
    return this;
  }

  /** Whether retired entities are found too. */
  public Query<T> withFindRetired(boolean findRetired) {
    _rawQuery.getPrimaryTableObject().getRestriction().setFindRetiredBeans(findRetired);
    return this;
  }
}
