// Stand-in for the platform's factory of queries of the public query API.
package gw.api.database;

import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;

public class Queries {
  public static <T> Query<T> createQuery(IEntityType type) {
    return new Query<T>(new QueryImpl<T>(type));
  }
}
