// Stand-in for the platform's generated entity class RolePrivilege: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

import typekey.SystemPermissionType;

/**
 * Reads and writes a privilege's permission and owning role by property name through the inherited
 * get and set.
 */
public class RolePrivilege extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("RolePrivilege");
  public static final StandInEntityType.Prop PERMISSION_PROP = new StandInEntityType.Prop("RolePrivilege", "Permission");
  public static final StandInEntityType.Prop ROLE_PROP = new StandInEntityType.Prop("RolePrivilege", "Role");

  public RolePrivilege(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected RolePrivilege(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public SystemPermissionType getPermission() {
    return (SystemPermissionType) get("Permission");
  }

  public void setPermission(SystemPermissionType value) {
    set("Permission", value);
  }

  public Role getRole() {
    return (Role) get("Role");
  }

  public void setRole(Role value) {
    set("Role", value);
  }
}
