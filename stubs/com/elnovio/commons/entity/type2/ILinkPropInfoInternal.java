// Stand-in for the platform's internal view of a link property.
package com.elnovio.commons.entity.type2;

import gw.entity.ILinkPropertyInfo;

public interface ILinkPropInfoInternal extends ILinkPropertyInfo {
  boolean isEdgeLink();

  boolean isEffDated();

  /** Whether the link is kept elsewhere than in a column of the entity's own table. */
  default boolean isVirtual() {
    return false;
  }
}
