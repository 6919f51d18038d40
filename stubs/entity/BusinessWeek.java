// Stand-in for the platform's generated entity BusinessWeek.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.Date;
import java.util.function.Supplier;

import typekey.Weekdays;

public interface BusinessWeek extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("BusinessWeek");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("BusinessWeek", "Name");
  StandInEntityType.Prop APPLIESTOALLZONES_PROP = new StandInEntityType.Prop("BusinessWeek", "AppliesToAllZones");
  StandInEntityType.Prop BUSINESSDAYDEMARCATION_PROP = new StandInEntityType.Prop("BusinessWeek", "BusinessDayDemarcation");
  StandInEntityType.Prop BUSINESSWEEKEND_PROP = new StandInEntityType.Prop("BusinessWeek", "BusinessWeekEnd");
  StandInEntityType.Prop BUSINESSWEEKZONES_PROP = new StandInEntityType.Prop("BusinessWeek", "BusinessWeekZones");
  StandInEntityType.Prop MONDAYBUSINESSDAY_PROP = new StandInEntityType.Prop("BusinessWeek", "MondayBusinessDay");
  StandInEntityType.Prop MONDAYBUSINESSSTART_PROP = new StandInEntityType.Prop("BusinessWeek", "MondayBusinessStart");
  StandInEntityType.Prop MONDAYBUSINESSEND_PROP = new StandInEntityType.Prop("BusinessWeek", "MondayBusinessEnd");
  StandInEntityType.Prop TUESDAYBUSINESSDAY_PROP = new StandInEntityType.Prop("BusinessWeek", "TuesdayBusinessDay");
  StandInEntityType.Prop TUESDAYBUSINESSSTART_PROP = new StandInEntityType.Prop("BusinessWeek", "TuesdayBusinessStart");
  StandInEntityType.Prop TUESDAYBUSINESSEND_PROP = new StandInEntityType.Prop("BusinessWeek", "TuesdayBusinessEnd");
  StandInEntityType.Prop WEDNESDAYBUSINESSDAY_PROP = new StandInEntityType.Prop("BusinessWeek", "WednesdayBusinessDay");
  StandInEntityType.Prop WEDNESDAYBUSINESSSTART_PROP = new StandInEntityType.Prop("BusinessWeek", "WednesdayBusinessStart");
  StandInEntityType.Prop WEDNESDAYBUSINESSEND_PROP = new StandInEntityType.Prop("BusinessWeek", "WednesdayBusinessEnd");
  StandInEntityType.Prop THURSDAYBUSINESSDAY_PROP = new StandInEntityType.Prop("BusinessWeek", "ThursdayBusinessDay");
  StandInEntityType.Prop THURSDAYBUSINESSSTART_PROP = new StandInEntityType.Prop("BusinessWeek", "ThursdayBusinessStart");
  StandInEntityType.Prop THURSDAYBUSINESSEND_PROP = new StandInEntityType.Prop("BusinessWeek", "ThursdayBusinessEnd");
  StandInEntityType.Prop FRIDAYBUSINESSDAY_PROP = new StandInEntityType.Prop("BusinessWeek", "FridayBusinessDay");
  StandInEntityType.Prop FRIDAYBUSINESSSTART_PROP = new StandInEntityType.Prop("BusinessWeek", "FridayBusinessStart");
  StandInEntityType.Prop FRIDAYBUSINESSEND_PROP = new StandInEntityType.Prop("BusinessWeek", "FridayBusinessEnd");
  StandInEntityType.Prop SATURDAYBUSINESSDAY_PROP = new StandInEntityType.Prop("BusinessWeek", "SaturdayBusinessDay");
  StandInEntityType.Prop SATURDAYBUSINESSSTART_PROP = new StandInEntityType.Prop("BusinessWeek", "SaturdayBusinessStart");
  StandInEntityType.Prop SATURDAYBUSINESSEND_PROP = new StandInEntityType.Prop("BusinessWeek", "SaturdayBusinessEnd");
  StandInEntityType.Prop SUNDAYBUSINESSDAY_PROP = new StandInEntityType.Prop("BusinessWeek", "SundayBusinessDay");
  StandInEntityType.Prop SUNDAYBUSINESSSTART_PROP = new StandInEntityType.Prop("BusinessWeek", "SundayBusinessStart");
  StandInEntityType.Prop SUNDAYBUSINESSEND_PROP = new StandInEntityType.Prop("BusinessWeek", "SundayBusinessEnd");

  String getName();

  Boolean getAppliesToAllZones();

  Date getBusinessDayDemarcation();

  Weekdays getBusinessWeekEnd();

  BusinessWeekZone[] getBusinessWeekZones();

  Boolean getMondayBusinessDay();

  Date getMondayBusinessStart();

  Date getMondayBusinessEnd();

  Boolean getTuesdayBusinessDay();

  Date getTuesdayBusinessStart();

  Date getTuesdayBusinessEnd();

  Boolean getWednesdayBusinessDay();

  Date getWednesdayBusinessStart();

  Date getWednesdayBusinessEnd();

  Boolean getThursdayBusinessDay();

  Date getThursdayBusinessStart();

  Date getThursdayBusinessEnd();

  Boolean getFridayBusinessDay();

  Date getFridayBusinessStart();

  Date getFridayBusinessEnd();

  Boolean getSaturdayBusinessDay();

  Date getSaturdayBusinessStart();

  Date getSaturdayBusinessEnd();

  Boolean getSundayBusinessDay();

  Date getSundayBusinessStart();

  Date getSundayBusinessEnd();

  void addToBusinessWeekZones(BusinessWeekZone zone);
}
