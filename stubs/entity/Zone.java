// Stand-in for the platform's generated entity class Zone: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

import typekey.Country;
import typekey.ZoneType;

/**
 * Reads and writes a zone's code, name, country and zone type by property name through the
 * inherited get and set.
 */
public class Zone extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Zone");
  public static final StandInEntityType.Prop CODE_PROP = new StandInEntityType.Prop("Zone", "Code");
  public static final StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Zone", "Name");
  public static final StandInEntityType.Prop COUNTRY_PROP = new StandInEntityType.Prop("Zone", "Country");
  public static final StandInEntityType.Prop ZONETYPE_PROP = new StandInEntityType.Prop("Zone", "ZoneType");

  public Zone(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected Zone(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getCode() {
    return (String) get("Code");
  }

  public void setCode(String value) {
    set("Code", value);
  }

  public String getName() {
    return (String) get("Name");
  }

  public void setName(String value) {
    set("Name", value);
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
}
