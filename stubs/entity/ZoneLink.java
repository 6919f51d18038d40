// Stand-in for the platform's generated entity class ZoneLink: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

/**
 * Pairs two zones, read and written by property name through the inherited get and set.
 */
public class ZoneLink extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("ZoneLink");
  public static final StandInEntityType.Prop ZONE1_PROP = new StandInEntityType.Prop("ZoneLink", "Zone1");
  public static final StandInEntityType.Prop ZONE2_PROP = new StandInEntityType.Prop("ZoneLink", "Zone2");

  public ZoneLink(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected ZoneLink(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public Zone getZone1() {
    return (Zone) get("Zone1");
  }

  public void setZone1(Zone value) {
    set("Zone1", value);
  }

  public Zone getZone2() {
    return (Zone) get("Zone2");
  }

  public void setZone2(Zone value) {
    set("Zone2", value);
  }
}
