// Stand-in for the platform's generated entity BusinessWeekZone.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.Country;
import typekey.ZoneType;

public interface BusinessWeekZone extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("BusinessWeekZone");
  StandInEntityType.Prop CODE_PROP = new StandInEntityType.Prop("BusinessWeekZone", "Code");
  StandInEntityType.Prop COUNTRY_PROP = new StandInEntityType.Prop("BusinessWeekZone", "Country");
  StandInEntityType.Prop ZONETYPE_PROP = new StandInEntityType.Prop("BusinessWeekZone", "ZoneType");

  String getCode();

  Country getCountry();

  ZoneType getZoneType();

  BusinessWeek getBusinessWeek();
}
