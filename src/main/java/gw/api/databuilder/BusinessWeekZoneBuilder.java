/*
 * Builds BusinessWeekZone entities from a code, a zone type and a country. withBusinessWeek does
 * not set a property; it registers a populator that, when run on the built bean, adds that bean to
 * the given week's zones.
 */
package gw.api.databuilder;

import entity.BusinessWeek;
import entity.BusinessWeekZone;

import gw.api.databuilder.populator.BeanPopulator;

import typekey.Country;
import typekey.ZoneType;

public class BusinessWeekZoneBuilder extends DataBuilder<BusinessWeekZone, BusinessWeekZoneBuilder> {

  public BusinessWeekZoneBuilder() {
    super(BusinessWeekZone.TYPE.get());
  }

  public BusinessWeekZoneBuilder withCode(String code) {
    set(BusinessWeekZone.CODE_PROP.get(), code);
    return this;
  }

  public BusinessWeekZoneBuilder withZoneType(ZoneType zoneType) {
    set(BusinessWeekZone.ZONETYPE_PROP.get(), zoneType);
    return this;
  }

  public BusinessWeekZoneBuilder withCountry(Country country) {
    set(BusinessWeekZone.COUNTRY_PROP.get(), country);
    return this;
  }
  
  /**
   * The week is captured now, but it is only linked when the populator executes on the built zone.
   */
  public BusinessWeekZoneBuilder withBusinessWeek(final BusinessWeek businessWeek) {
    addPopulator(new BeanPopulator<BusinessWeekZone>() {
      @Override
      public void execute(BusinessWeekZone bean) {
        businessWeek.addToBusinessWeekZones(bean);
      }
    });
    return this;
  }
}
