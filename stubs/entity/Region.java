// Stand-in for the platform's generated entity class Region: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class Region extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Region");
  public static final StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Region", "Name");
  public static final StandInEntityType.Prop REGIONZONES_PROP = new StandInEntityType.Prop("Region", "RegionZones");

  public Region(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected Region(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getName() {
    return (String) get("Name");
  }

  public void setName(String value) {
    set("Name", value);
  }

  public RegionZone[] getRegionZones() {
    return (RegionZone[]) get("RegionZones");
  }

  public void setRegionZones(RegionZone[] value) {
    set("RegionZones", value);
  }

  /** The search criteria of the zones of the region. */
  public void setFilterCriteria(gw.api.admin.ZoneSearchCriteria criteria) {
    set("FilterCriteria", criteria);
  }

  /** The codes of the zones of the region. */
  public void setZoneCodes(String[] codes) {
    set("ZoneCodes", codes);
  }

  public void addToRegionZones(RegionZone regionZone) {
    addArrayElement((gw.entity.IArrayPropertyInfo) REGIONZONES_PROP.get(), regionZone);
  }
}
