// Stand-in for the platform's generated entity HolidayTag.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.HolidayTagCode;

/**
 * Declares the tag-code handle, with getters for the code and for the owning Holiday, which has no
 * handle.
 */
public interface HolidayTag extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("HolidayTag");
  StandInEntityType.Prop HOLIDAYTAGCODE_PROP = new StandInEntityType.Prop("HolidayTag", "HolidayTagCode");

  HolidayTagCode getHolidayTagCode();

  Holiday getHoliday();
}
