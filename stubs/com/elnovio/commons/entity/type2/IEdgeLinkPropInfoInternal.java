// Stand-in for the platform's internal view of an edge link property.
package com.elnovio.commons.entity.type2;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;

public interface IEdgeLinkPropInfoInternal extends IEdgeLinkPropertyInfo {
  IEntityType getJoinTableType();
}
