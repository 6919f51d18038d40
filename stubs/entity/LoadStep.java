// Stand-in for the platform's generated entity class LoadStep, a step of a staging table load: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.function.Supplier;

public class LoadStep extends EntityBase implements InternalMethods.LoadStepInternal {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("LoadStep");

  public LoadStep(Bundle bundle) {
    super(TYPE.get(), bundle);
  }

  public void setLoadCommandID(Key id) {
    set("LoadCommandID", id);
  }
}
