// Stand-in for the platform's generated entity Group.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Group extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Group");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Group", "Name");
  StandInEntityType.Prop ID_PROP = new StandInEntityType.Prop("Group", "ID");

  GroupUser[] getUsers();

  String getName();

  void setName(String name);

  void setSupervisor(User supervisor);
  StandInEntityType.Prop ASSIGNABLEQUEUES_PROP = new StandInEntityType.Prop("Group", "AssignableQueues");
  StandInEntityType.Prop GROUPTYPE_PROP = new StandInEntityType.Prop("Group", "GroupType");
  StandInEntityType.Prop LOADFACTOR_PROP = new StandInEntityType.Prop("Group", "LoadFactor");
  StandInEntityType.Prop ORGANIZATION_PROP = new StandInEntityType.Prop("Group", "Organization");
  StandInEntityType.Prop PARENT_PROP = new StandInEntityType.Prop("Group", "Parent");
  StandInEntityType.Prop REGIONS_PROP = new StandInEntityType.Prop("Group", "Regions");
  StandInEntityType.Prop SECURITYZONE_PROP = new StandInEntityType.Prop("Group", "SecurityZone");
  StandInEntityType.Prop SUPERVISOR_PROP = new StandInEntityType.Prop("Group", "Supervisor");
  StandInEntityType.Prop USERS_PROP = new StandInEntityType.Prop("Group", "Users");
  StandInEntityType.Prop WORLDVISIBLE_PROP = new StandInEntityType.Prop("Group", "WorldVisible");

  void addToUsers(GroupUser groupUser);

  AssignableQueue[] getAssignableQueues();

  void addToAssignableQueues(AssignableQueue queue);

  typekey.GroupType getGroupType();

  void setGroupType(typekey.GroupType type);

  Integer getLoadFactor();

  Organization getOrganization();

  void setOrganization(Organization organization);

  Group getParent();

  void setParent(Group parent);

  GroupRegion[] getRegions();

  SecurityZone getSecurityZone();

  void setSecurityZone(SecurityZone zone);

  User getSupervisor();

  Boolean getWorldVisible();

  void setWorldVisible(Boolean worldVisible);

  void removeFromUsers(GroupUser groupUser);

  /** The key of the top group of the group's parent chain. */
  default gw.pl.persistence.core.Key getRootGroupId() {
    Group group = this;
    while (group.getParent() != null) {
      group = group.getParent();
    }
    return group.getID();
  }

  /** Re-reads the group from the database; the stand-in entities keep the values they were read with. */
  default void refresh() {
  }
}
