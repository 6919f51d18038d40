// Stand-in for the platform's result of a database query, read when it is iterated.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.impl.IQueryBeanResultInternal;

public interface DBQueryProcessor<T> extends IQueryBeanResultInternal<T> {
}
