// Stand-in for the platform's result of a query known to find nothing.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.entity.IEntityType;

import java.util.Collections;

public class EmptyQueryProcessor<T> extends ListQueryProcessor<T> {
  public EmptyQueryProcessor(IEntityType type) {
    super(Collections.<T>emptyList(), type);
  }
}
