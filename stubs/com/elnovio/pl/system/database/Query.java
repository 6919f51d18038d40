// Stand-in for the platform's internal entity query.
package com.elnovio.pl.system.database;

import gw.api.database.IQueryBeanResult;

public interface Query<T> {
  IQueryBeanResult<T> getProcessor();
}
