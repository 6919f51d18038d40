// Stand-in for the platform's generated entity class Organization: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class Organization extends EntityBase implements InternalMethods.OrganizationInternal {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Organization");
  public static final StandInEntityType.Prop CARRIER_PROP = new StandInEntityType.Prop("Organization", "Carrier");
  public static final StandInEntityType.Prop MASTERADMIN_PROP = new StandInEntityType.Prop("Organization", "MasterAdmin");
  public static final StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Organization", "Name");
  public static final StandInEntityType.Prop TYPE_PROP = new StandInEntityType.Prop("Organization", "Type");
  public static final StandInEntityType.Prop ZONESTOADMIN_PROP = new StandInEntityType.Prop("Organization", "ZonesToAdmin");

  public Organization(Bundle bundle) {
    super(TYPE.get(), bundle);
  }

  public String getName() {
    return (String) get("Name");
  }

  public void setName(String name) {
    set("Name", name);
  }

  /** Whether the organization is the carrier itself (not a vendor or agency). */
  public boolean isCarrier() {
    return Boolean.TRUE.equals(get("Carrier"));
  }

  public typekey.BusinessType getType() {
    return (typekey.BusinessType) get("Type");
  }

  /** The zones the organization administers. */
  public OrganizationZoneAdmin[] getZonesToAdmin() {
    return (OrganizationZoneAdmin[]) get("ZonesToAdmin");
  }

  /** The top group of the organization; the platform makes it with the organization, the stand-in when first asked. */
  public Group getRootGroup() {
    Group rootGroup = (Group) get("RootGroup");
    if (rootGroup == null) {
      rootGroup = (Group) getBundle().newBeanInstance(Group.TYPE.get());
      set("RootGroup", rootGroup);
    }
    return rootGroup;
  }
}
