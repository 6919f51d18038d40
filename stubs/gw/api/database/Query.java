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
}
