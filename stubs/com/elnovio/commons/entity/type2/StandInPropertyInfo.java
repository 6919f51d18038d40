// Stand-in for the platform's property infos of the stand-in entity types that link to other entities: a link, or an
// array whose elements link back to the owner. StandInPropertyBase.of() gives the plain and typekey columns their own
// infos; this one also serves any property that is only known by name.
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class StandInPropertyInfo extends StandInPropertyBase implements ILinkPropInfoInternal, IArrayPropInfoInternal {
  public StandInPropertyInfo(IEntityType owner, String name) {
    super(owner, name);
  }

  /** The property a getter of an entity interface reads, or null when the method is no such getter. */
  static String propertyName(java.lang.reflect.Method method) {
    return StandInPropertyBase.propertyName(method);
  }

  @Override
  public boolean isEdgeLink() {
    return false;
  }

  @Override
  public boolean isEffDated() {
    return false;
  }

  @Override
  public IEntityType getComponentEntityType() {
    return StandInEntityType.named(valueClass().getComponentType().getSimpleName());
  }

  /** The link of the element type that points at the owner's type. */
  @Override
  public IEntityPropertyInfo getAssociatedProperty() {
    IEntityType component = getComponentEntityType();
    Class<?> ownerClass = ((StandInEntityType) _owner).entityClass();
    for (IEntityPropertyInfo property : component.getTypeInfo_Entity().getProperties()) {
      if (property instanceof StandInPropertyInfo) {
        StandInPropertyInfo link = (StandInPropertyInfo) property;
        if (link.isLink() && ownerClass != null && link.valueClass().isAssignableFrom(ownerClass)) {
          return link;
        }
      }
    }
    return null;
  }
}
