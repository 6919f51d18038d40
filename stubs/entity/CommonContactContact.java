// Stand-in for the platform's generated entity CommonContactContact, a relationship from one contact to another.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface CommonContactContact extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("CommonContactContact");
}
