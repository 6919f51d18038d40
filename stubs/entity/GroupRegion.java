// Stand-in for the platform's generated entity GroupRegion.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface GroupRegion extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("GroupRegion");
  StandInEntityType.Prop GROUP_PROP = new StandInEntityType.Prop("GroupRegion", "Group");
  StandInEntityType.Prop REGION_PROP = new StandInEntityType.Prop("GroupRegion", "Region");

  Group getGroup();

  Region getRegion();
}
