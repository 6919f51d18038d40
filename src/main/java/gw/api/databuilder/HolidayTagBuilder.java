/*
 * Builds one HolidayTag that carries one tag code; HolidayBuilder.withTags creates one of these
 * per code.
 */
package gw.api.databuilder;

import entity.HolidayTag;

import typekey.HolidayTagCode;

public class HolidayTagBuilder extends DataBuilder<HolidayTag, HolidayTagBuilder> {

  public HolidayTagBuilder() {
    super(HolidayTag.TYPE.get());
  }

  public HolidayTagBuilder asTagCode(HolidayTagCode tagCode) {
    set(HolidayTag.HOLIDAYTAGCODE_PROP.get(), tagCode);
    return this;
  }
}
