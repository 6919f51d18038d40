package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Reads and writes the value widgets of the current page, addressed by element id.
 */
public interface IValueHelper {

  String getValue(PCFElementId id);

  void setValue(PCFElementId id, String value);

  String getLabel(PCFElementId id);

  String getIcon(PCFElementId id);

  String getAltValue(PCFElementId id);

  /**
   * Boxed Boolean, so callers must not unbox the result without a null check.
   */
  Boolean isEditable(PCFElementId id);

  void openMenu(PCFElementId id);

  void clickEnter(PCFElementId id);
}
