// Stand-in for the platform's internal view of a delegate entity type.
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;

import java.util.List;

public interface IDelegateTypeInternal extends IEntityType {
  List<IEntityType> getImplementingTypes();
}
