// Stand-in for the platform's internal view of an array property: its elements are the entities whose link (the
// associated property) points at the owner.
package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public interface IArrayPropInfoInternal extends IArrayPropertyInfo {
  IEntityPropertyInfo getAssociatedProperty();

  IEntityType getComponentEntityType();
}
