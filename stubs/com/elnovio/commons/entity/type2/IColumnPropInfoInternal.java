// Stand-in for the platform's internal view of a column property.
package com.elnovio.commons.entity.type2;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public interface IColumnPropInfoInternal extends IColumnPropertyInfo {
  boolean hasLocalization();

  LocalizationArray getLocalizationArray();

  boolean isSupportsLinguisticSearch();

  IEntityPropertyInfo getLinguisticDenormColumn();

  /** The array property that holds a column's localized values. */
  interface LocalizationArray {
    IEntityType getComponentEntityType();
  }
}
