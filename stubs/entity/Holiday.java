// Stand-in for the platform's generated entity Holiday.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.Date;
import java.util.function.Supplier;

/**
 * Declares handles for the five Holiday properties and one getter for each of them.
 */
public interface Holiday extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Holiday");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Holiday", "Name");
  StandInEntityType.Prop OCCURRENCEDATE_PROP = new StandInEntityType.Prop("Holiday", "OccurrenceDate");
  StandInEntityType.Prop APPLIESTOALLZONES_PROP = new StandInEntityType.Prop("Holiday", "AppliesToAllZones");
  StandInEntityType.Prop HOLIDAYTAGS_PROP = new StandInEntityType.Prop("Holiday", "HolidayTags");
  StandInEntityType.Prop HOLIDAYZONES_PROP = new StandInEntityType.Prop("Holiday", "HolidayZones");

  String getName();

  Date getOccurrenceDate();

  Boolean getAppliesToAllZones();

  HolidayTag[] getHolidayTags();

  HolidayZone[] getHolidayZones();
}
