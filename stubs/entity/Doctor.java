// Stand-in for the platform's generated entity class Doctor: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class Doctor extends Person {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Doctor");

  public Doctor(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected Doctor(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }
}
