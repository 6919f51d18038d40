// Stand-in for the platform's generated entity Validatable.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Validatable extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Validatable");
}
