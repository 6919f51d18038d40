// Stand-in for the platform's bulk delete of the entities of a type that pass a query's conditions: it deletes the
// entities the query finds in a new bundle and commits it.
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.KeyableBean;

import gw.api.database.Query;
import gw.entity.IEntityType;

public class DeleteBuilder {
  private final Query<KeyableBean> _query;

  public DeleteBuilder(IEntityType type) {
    _query = new Query<KeyableBean>(new QueryImpl<KeyableBean>(type));
  }

  private boolean _logSQL;

  /** Whether the delete is logged. */
  public DeleteBuilder withLogSQL(boolean logSQL) {
    _logSQL = logSQL;
    return this;
  }

  /** The query whose entities are deleted; conditions added to it narrow the delete. */
  public Query<KeyableBean> getQuery() {
    return _query;
  }

  /** Deletes the entities and gives their number. */
  public int execute() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    int count = 0;
    for (KeyableBean bean : _query.select()) {
      bundle.delete(bean);
      count++;
    }
    bundle.commit();
    if (_logSQL) {
      com.elnovio.pl.system.logging.PLLoggerCategory.TEST.info("Deleted " + count + " rows: " + _query.select());
    }
    return count;
  }
}
