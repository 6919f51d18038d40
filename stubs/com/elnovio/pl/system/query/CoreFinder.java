// Stand-in for the platform's finder of entities by type, key and public id.
package com.elnovio.pl.system.query;

import com.google.common.collect.ImmutableSet;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public interface CoreFinder<T> {
  IQueryBeanResult baseGetAllInstances(IEntityType type);

  ImmutableSet<T> baseFindByPublicIds(IEntityType type, Set<String> publicIds);

  /** The entity of the type with the public id, or null. */
  default T baseFindByPublicId(IEntityType type, String publicId) {
    Iterator<T> found = baseFindByPublicIds(type, Collections.singleton(publicId)).iterator();
    return found.hasNext() ? found.next() : null;
  }
}
