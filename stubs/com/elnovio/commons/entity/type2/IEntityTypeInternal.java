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

  /** The properties a new entity of the type must be given. */
  default java.util.List<gw.entity.IEntityPropertyInfo> getRequiredFields() {
    return java.util.Collections.emptyList();
  }
}
