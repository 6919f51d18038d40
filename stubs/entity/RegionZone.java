// Stand-in for the platform's generated entity class RegionZone: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

import typekey.Country;
import typekey.ZoneType;

/**
 * Makes a region zone in a bundle, with a handle, getter and setter for code, country, zone type
 * and owning region.
 */
public class RegionZone extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("RegionZone");
  public static final StandInEntityType.Prop CODE_PROP = new StandInEntityType.Prop("RegionZone", "Code");
  public static final StandInEntityType.Prop COUNTRY_PROP = new StandInEntityType.Prop("RegionZone", "Country");
  public static final StandInEntityType.Prop ZONETYPE_PROP = new StandInEntityType.Prop("RegionZone", "ZoneType");
  public static final StandInEntityType.Prop REGION_PROP = new StandInEntityType.Prop("RegionZone", "Region");

  public RegionZone(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected RegionZone(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getCode() {
    return (String) get("Code");
  }

  public void setCode(String value) {
    set("Code", value);
  }

  public Country getCountry() {
    return (Country) get("Country");
  }

  public void setCountry(Country value) {
    set("Country", value);
  }

  public ZoneType getZoneType() {
    return (ZoneType) get("ZoneType");
  }

  public void setZoneType(ZoneType value) {
    set("ZoneType", value);
  }

  public Region getRegion() {
    return (Region) get("Region");
  }

  public void setRegion(Region value) {
    set("Region", value);
  }
}
