// Stand-in for the platform's generated entity Workflow.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Workflow extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Workflow");
  StandInEntityType.Prop STATE_PROP = new StandInEntityType.Prop("Workflow", "State");

  String getSubtype();
}
