package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Value helper for date widgets, which hold a date part, a time part or both.
 */
public interface IDateValueHelper extends IValueHelper {

  void clearValue(PCFElementId id);

  boolean isUseJapaneseImperial(PCFElementId id);

  /**
   * A widget may hold a date, a time or both. Use hasDate and hasTime to choose among the date,
   * time and date-time accessors.
   */
  boolean hasTime(PCFElementId id);

  boolean hasDate(PCFElementId id);

  boolean is12HourTime(PCFElementId id);

  String getDateValue(PCFElementId id);

  String getDateTimeValue(PCFElementId id);

  String getTimeValue(PCFElementId id);

  void setDateValue(PCFElementId id, String newValue);

  void setDateTimeValue(PCFElementId id, String newValue);

  void setTimeValue(PCFElementId id, String newValue);
}
