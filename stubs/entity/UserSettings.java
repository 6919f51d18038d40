// Stand-in for the platform's generated entity class UserSettings: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class UserSettings extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("UserSettings");

  public UserSettings(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected UserSettings(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }
}
