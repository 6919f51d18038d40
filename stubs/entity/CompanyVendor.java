// Stand-in for the platform's generated entity class CompanyVendor: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class CompanyVendor extends Company {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("CompanyVendor");

  public CompanyVendor(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected CompanyVendor(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }
}
