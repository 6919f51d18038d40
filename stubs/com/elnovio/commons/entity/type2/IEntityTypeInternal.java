// Stand-in for the platform's internal view of an entity type.
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;

public interface IEntityTypeInternal extends IEntityType {
  boolean isEffDated();

  boolean isEffDatedBranch();

  boolean isKeyable();

  boolean isPersistent();

  boolean isLoadable();

  IEntityType getEffDatedBranchType();

  /** The properties of the type's data model file. */
  default java.util.Iterator<IEntityPropInfoInternal> getDMFileProperties() {
    java.util.List<IEntityPropInfoInternal> properties = new java.util.ArrayList<IEntityPropInfoInternal>();
    for (gw.entity.IEntityPropertyInfo property : getTypeInfo_Entity().getProperties()) {
      properties.add((IEntityPropInfoInternal) property);
    }
    return properties.iterator();
  }

  default gw.entity.IEntityPropertyInfo getIDProperty() {
    return (gw.entity.IEntityPropertyInfo) getTypeInfo_Entity().getProperty("ID");
  }

  default gw.entity.IEntityPropertyInfo getPublicIdProperty() {
    return (gw.entity.IEntityPropertyInfo) getTypeInfo_Entity().getProperty("PublicID");
  }

  /** Whether the type is a view over the columns of other entities. */
  default boolean isViewEntity() {
    return false;
  }

  /** The entity type a view entity is a view of. */
  default IEntityType getViewPrimaryType() {
    return null;
  }

  /** The properties a new entity of the type must be given. */
  default java.util.List<gw.entity.IEntityPropertyInfo> getRequiredFields() {
    return java.util.Collections.emptyList();
  }
}
