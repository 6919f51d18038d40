// Stand-in for the platform's generated entity HolidayZone.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.Country;
import typekey.ZoneType;

/**
 * Declares handles for code, country and zone type, with getters for those and for the owning
 * Holiday, which has no handle.
 */
public interface HolidayZone extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("HolidayZone");
  StandInEntityType.Prop CODE_PROP = new StandInEntityType.Prop("HolidayZone", "Code");
  StandInEntityType.Prop COUNTRY_PROP = new StandInEntityType.Prop("HolidayZone", "Country");
  StandInEntityType.Prop ZONETYPE_PROP = new StandInEntityType.Prop("HolidayZone", "ZoneType");

  String getCode();

  Country getCountry();

  ZoneType getZoneType();

  Holiday getHoliday();
}
