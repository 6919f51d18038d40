// Stand-in for the platform's generated entity class Role: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

/**
 * Reads and writes a role's name, description, organization and privileges by property name
 * through the inherited get and set; getAllPermissions collects each privilege's permission into
 * an insertion-ordered set, so a repeated permission appears once.
 */
public class Role extends EntityBase implements InternalMethods.RoleInternal {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Role");
  public static final StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Role", "Name");
  public static final StandInEntityType.Prop DESCRIPTION_PROP = new StandInEntityType.Prop("Role", "Description");
  public static final StandInEntityType.Prop ORGANIZATION_PROP = new StandInEntityType.Prop("Role", "Organization");
  public static final StandInEntityType.Prop PRIVILEGES_PROP = new StandInEntityType.Prop("Role", "Privileges");

  public Role(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected Role(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getName() {
    return (String) get("Name");
  }

  public void setName(String value) {
    set("Name", value);
  }

  public String getDescription() {
    return (String) get("Description");
  }

  public void setDescription(String value) {
    set("Description", value);
  }

  public Organization getOrganization() {
    return (Organization) get("Organization");
  }

  public void setOrganization(Organization value) {
    set("Organization", value);
  }

  public RolePrivilege[] getPrivileges() {
    return (RolePrivilege[]) get("Privileges");
  }

  public void setPrivileges(RolePrivilege[] value) {
    set("Privileges", value);
  }

  public void addToPrivileges(RolePrivilege privilege) {
    addArrayElement((gw.entity.IArrayPropertyInfo) PRIVILEGES_PROP.get(), privilege);
  }

  /** The permissions of the role's privileges. */
  public java.util.Set<typekey.SystemPermissionType> getAllPermissions() {
    java.util.Set<typekey.SystemPermissionType> permissions = new java.util.LinkedHashSet<typekey.SystemPermissionType>();
    for (RolePrivilege privilege : getPrivileges()) {
      permissions.add(privilege.getPermission());
    }
    return permissions;
  }
}
