// Stand-in for the platform's internal view of an entity property.
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;

public interface IEntityPropInfoInternal extends IEntityPropertyInfo {
  boolean isColumn();

  boolean isLink();

  ILinkPropInfoInternal asLink();

  default boolean isRequired() {
    return false;
  }

  /** The property as an array property. */
  default gw.entity.IArrayPropertyInfo asArray() {
    return (gw.entity.IArrayPropertyInfo) this;
  }
}
