// Stand-in for the platform's generated entity ActivityPattern.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ActivityPattern extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ActivityPattern");
  StandInEntityType.Prop CODE_PROP = new StandInEntityType.Prop("ActivityPattern", "Code");
  StandInEntityType.Prop MANDATORY_PROP = new StandInEntityType.Prop("ActivityPattern", "Mandatory");
  StandInEntityType.Prop PRIORITY_PROP = new StandInEntityType.Prop("ActivityPattern", "Priority");
  StandInEntityType.Prop SUBJECT_PROP = new StandInEntityType.Prop("ActivityPattern", "Subject");
  StandInEntityType.Prop TYPE_PROP = new StandInEntityType.Prop("ActivityPattern", "Type");

  String getCode();

  Boolean getMandatory();

  typekey.Priority getPriority();

  String getSubject();

  typekey.ActivityType getType();
}
