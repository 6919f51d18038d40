/*
 * Reads a select widget's options as value and label arrays and finds an option's position by
 * value or by label; getValues and setValues carry the selection as arrays.
 */
package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Reads and sets the options of range (select) widgets.
 */
public interface ISelectHelper {

  int getOptionCountInSelect(PCFElementId id);

  int getSelectOptionIndex(PCFElementId id, String optionValue);

  int getSelectOptionIndexByLabel(PCFElementId id, String optionLabel);

  String[] getValues(PCFElementId id);

  void setValues(PCFElementId id, String[] values);

  String[] getOptionValuesInSelect(PCFElementId id);

  String[] getOptionLabelsInSelect(PCFElementId id);
}
