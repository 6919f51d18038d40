// Stand-in for the platform's generated entity SpecialistService.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * A specialist service's name, description, active flag, code and parent service, with property
 * handles.
 */
public interface SpecialistService extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("SpecialistService");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("SpecialistService", "Name");
  StandInEntityType.Prop DESCRIPTION_PROP = new StandInEntityType.Prop("SpecialistService", "Description");
  StandInEntityType.Prop ACTIVE_PROP = new StandInEntityType.Prop("SpecialistService", "Active");
  StandInEntityType.Prop CODE_PROP = new StandInEntityType.Prop("SpecialistService", "Code");
  StandInEntityType.Prop PARENT_PROP = new StandInEntityType.Prop("SpecialistService", "Parent");

  String getName();

  String getDescription();

  Boolean getActive();

  String getCode();

  SpecialistService getParent();
}
