// Stand-in for the platform's writer of localized column values into the localization tables: only columns with
// localization have such a table, and no stand-in column has one, so there is nothing to write.
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;

import gw.entity.IColumnPropertyInfo;
import gw.pl.persistence.core.Bean;

public class LocalizationTableUtil {
  /**
   * Throws for a localized column, where the platform writes its localization table.
   */
  public static void setLocalizationTableValues(Bean bean, IColumnPropertyInfo column, String value) {
    if (column instanceof IColumnPropInfoInternal && ((IColumnPropInfoInternal) column).hasLocalization()) {
      throw new UnsupportedOperationException("The stand-in has no localization table for " + column);
    }
  }

  /** Writes an entry for each localized column of the bundle's entities; the stand-in columns have none. */
  public static void createDummyLocalizationTableEntries(gw.pl.persistence.core.Bundle bundle) {
    for (Object bean : com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(bundle).getBeansInBundle()) {
      for (gw.entity.IEntityPropertyInfo property
              : ((Bean) bean).getIntrinsicType().getTypeInfo_Entity().getProperties()) {
        if (property instanceof IColumnPropertyInfo) {
          setLocalizationTableValues((Bean) bean, (IColumnPropertyInfo) property, null);
        }
      }
    }
  }
}
