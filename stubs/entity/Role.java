// Stand-in for the platform's generated entity Role.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Role extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Role");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Role", "Name");

  String getName();
}
