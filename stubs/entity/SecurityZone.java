// Stand-in for the platform's generated entity SecurityZone.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * A security zone's name, description and groups, with property handles.
 */
public interface SecurityZone extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("SecurityZone");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("SecurityZone", "Name");
  String getName();
  StandInEntityType.Prop DESCRIPTION_PROP = new StandInEntityType.Prop("SecurityZone", "Description");
  StandInEntityType.Prop GROUPS_PROP = new StandInEntityType.Prop("SecurityZone", "Groups");

  String getDescription();

  Group[] getGroups();
}
