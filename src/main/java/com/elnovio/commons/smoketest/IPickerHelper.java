package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Value helper for picker widgets, which may show a picker and a clear button.
 */
public interface IPickerHelper extends IValueHelper {

  /**
   * The picker and the clear button each have their own visibility.
   */
  boolean isPickerVisible(PCFElementId id);

  boolean isClearVisible(PCFElementId id);
}
