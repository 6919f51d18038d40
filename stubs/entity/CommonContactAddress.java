// Stand-in for the platform's generated entity CommonContactAddress, a contact's address other than its primary one.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface CommonContactAddress extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("CommonContactAddress");
}
