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
}
