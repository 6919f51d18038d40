/*
 * Gives smoke tests date, time and date-time access to a SmokeTestDateValueWidget found by PCF id,
 * inheriting the general value helper while overriding getValue and setValue. Every method except
 * getValue fetches the widget through the page's getWidget, which throws IllegalArgumentException
 * when the id is missing or resolves to a placeholder. The setters and clearValue pass the page so
 * the widget can act on it.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.IDateValueHelper;

import gw.smoketest.platform.web.PCFElementId;

import java.util.Optional;

public class SmokeTestPageDateValueHelper extends SmokeTestPageValueHelper implements IDateValueHelper {

  public SmokeTestPageDateValueHelper(SmokeTestPage page) {
    super(page);
  }

  private Optional<SmokeTestDateValueWidget> findSmokeTestDateValueWidget(PCFElementId id) {
    return getPage().findWidget(id, SmokeTestDateValueWidget.class);
  }

  private SmokeTestDateValueWidget getSmokeTestDateValueWidget(PCFElementId id) {
    return getPage().getWidget(id, SmokeTestDateValueWidget.class);
  }

  public void clearValue(PCFElementId id) {
    getSmokeTestDateValueWidget(id).clearValue(getPage());
  }

  @Override
  public String getValue(PCFElementId id) {
    // Unlike the other accessors, an absent or placeholder widget yields an empty string instead
    // of an exception; a widget of another type still throws from findWidget.
    return findSmokeTestDateValueWidget(id).map(SmokeTestDateValueWidget::getValue).orElse("");
  }

  @Override
  public void setValue(PCFElementId id, String newValue) {
    getSmokeTestDateValueWidget(id).setValue(getPage(), newValue);
  }

  public boolean isUseJapaneseImperial(PCFElementId id) {
    return getSmokeTestDateValueWidget(id).isUseJapaneseImperial();
  }

  public boolean hasTime(PCFElementId id) {
    return getSmokeTestDateValueWidget(id).hasTime();
  }

  public boolean hasDate(PCFElementId id) {
    return getSmokeTestDateValueWidget(id).hasDate();
  }

  public boolean is12HourTime(PCFElementId id) {
    return getSmokeTestDateValueWidget(id).is12HourTime();
  }

  public String getDateValue(PCFElementId id) {
    return getSmokeTestDateValueWidget(id).getDateValue();
  }

  public String getDateTimeValue(PCFElementId id) {
    return getSmokeTestDateValueWidget(id).getDateTimeValue();
  }

  public String getTimeValue(PCFElementId id) {
    return getSmokeTestDateValueWidget(id).getTimeValue();
  }

  public void setDateValue(PCFElementId id, String newValue) {
    getSmokeTestDateValueWidget(id).setDateValue(getPage(), newValue);
  }

  public void setDateTimeValue(PCFElementId id, String newValue) {
    getSmokeTestDateValueWidget(id).setDateTimeValue(getPage(), newValue);
  }

  public void setTimeValue(PCFElementId id, String newValue) {
    getSmokeTestDateValueWidget(id).setTimeValue(getPage(), newValue);
  }

}
