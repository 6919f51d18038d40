package com.elnovio.testharness.datagen;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * <p>
 * A utility class that determines what value to set on the field described by the
 * {@link gw.entity.IEntityPropertyInfo}.  If this {@link gw.entity.IEntityPropertyInfo} should not be set,
 * a {@code null} value may be returned.
 * </p><p>
 * Implementations should be aware of columns that have custom default values, as well as enums that are not valid
 * types for pre-entity typecodes.
 * </p><p>
 * To avoid making a lot of decisions, an automated system should use the {@link DefaultDataSelector}, a default
 * implementation of this class.
 * </p>
 */
public interface EntityPropertyInfoSelector {

  /**
   * @param bean               The bean being manipulated
   * @param entityPropertyInfo The property info the selector will use to determine what value to populate
   * @return Will return the appropriate value to set, or null.  Note that fields that should be set vs. fields that
   *   must be set (due to not-null) are not the same thing.
   */
  Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo);
}
