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

  /** Whether the property is a column that is not denormalized, an array or a link (the stand-in metadata has no
   * denormalized columns). */
  default boolean isNonDenormColumnOrArrayOrLink() {
    return true;
  }

  default boolean isArray() {
    return false;
  }

  default boolean isExtension() {
    return false;
  }

  /** Whether the property is kept in a column of the entity's table. */
  default boolean isColumnInDb() {
    return isColumn();
  }

  /** Whether the property is a column of a view entity. */
  default boolean isViewEntityColumn() {
    return false;
  }

  default ViewEntityColumn asViewEntityColumn() {
    throw new UnsupportedOperationException(getName() + " is no view entity column");
  }

  default boolean isTypekey() {
    return false;
  }

  /** The property as a typekey column. */
  default ITypekeyPropInfoInternal asTypekey() {
    return (ITypekeyPropInfoInternal) this;
  }

  /** Whether the property is one of the columns that record the versions of a row. */
  default boolean isCoreRevisioningProperty() {
    return false;
  }

  /** Whether the platform sets the column itself (create and update stamps, retired). */
  default boolean isEditableOrRetireableField() {
    return false;
  }

  default boolean isDenorm() {
    return false;
  }

  /** The value a new entity's column holds, or null. */
  default Object getDefaultValue() {
    return null;
  }

  default ViewEntityTypekey asViewEntityTypekey() {
    throw new UnsupportedOperationException(getName() + " is no view entity typekey");
  }

  /** A column of a view entity: a path from the view's primary entity. */
  interface ViewEntityColumn {
    boolean isViewEntityName();

    String getPath();

    com.elnovio.commons.system.database.QueryColumnBeanPath getQueryColumnBeanPath();
  }

  /** A typekey of a view entity. */
  interface ViewEntityTypekey {
    com.elnovio.commons.system.database.QueryColumnBeanPath createQueryColumnBeanPath(gw.entity.IEntityType viewType);
  }
}
