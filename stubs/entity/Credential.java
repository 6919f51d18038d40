// Stand-in for the platform's generated entity Credential.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Credential {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Credential");
  StandInEntityType.Prop USERNAME_PROP = new StandInEntityType.Prop("Credential", "Username");
}
