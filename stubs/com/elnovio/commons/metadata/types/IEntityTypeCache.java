// Stand-in for the platform's lazily resolved reference to an entity type.
package com.elnovio.commons.metadata.types;

import gw.entity.IEntityType;

public interface IEntityTypeCache {
  IEntityType get();
}
