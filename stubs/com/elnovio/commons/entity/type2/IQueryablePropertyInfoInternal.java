// Stand-in for the platform's internal view of a queryable property.
package com.elnovio.commons.entity.type2;

public interface IQueryablePropertyInfoInternal {
  boolean isLink();

  /** Whether the property's values are typekeys. */
  boolean isTypekey();

  default boolean isArray() {
    return false;
  }

  /** A column that is not denormalized, an array or a link. */
  default boolean isNonDenormColumnOrArrayOrLink() {
    return isArray() || isLink();
  }
}
