// Stand-in for the platform's query combining two queries.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;

public interface GroupingQuery<T> extends Query<T> {
  Query<T> getLhs();

  Query<T> getRhs();
}
