// Stand-in for the platform's generated entity class Company: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class Company extends Contact {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Company");

  public Company(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected Company(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }
}
