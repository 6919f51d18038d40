/*
 * Builds Role entities with generated names and privileges built from system permissions. It also
 * offers a lookup by public id, and a way to copy an existing role's permissions into a new
 * builder. Each permission becomes a RolePrivilege element in the role's privileges array.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Organization;
import entity.Role;
import entity.RolePrivilege;

import java.util.List;
import java.util.Set;

import typekey.SystemPermissionType;

public class RoleBuilder extends DataBuilder<Role, RoleBuilder>  {
  /**
   * Shared by all RoleBuilder instances. It makes names of "Role" followed by a counter that
   * starts at the current time in milliseconds, so each builder's default name differs.
   */
  private final static SequentialStringGenerator NAME_GENERATOR = new SequentialStringGenerator("Role");
  public RoleBuilder() {
    super(Role.TYPE.get());
    set(Role.NAME_PROP.get(), RoleBuilder.NAME_GENERATOR);
  }

  /**
   * The public id is the name with spaces removed. For example, "Claims Adjuster" gives the id
   * "ClaimsAdjuster".
   */
  public RoleBuilder withNameAndPublicId(String name) {
    set(Role.NAME_PROP.get(), name);
    set(entity.Role.PUBLICID_DYNPROP.get(Role.TYPE.get()), name.replace(" ", ""));
    return this;
  }

  public RoleBuilder withOrganization(Organization org) {
    set(Role.ORGANIZATION_PROP.get(), org);
    return this;
  }

  public RoleBuilder withDescription(String description) {
    set(Role.DESCRIPTION_PROP.get(), description);
    return this;
  }

  public RoleBuilder withPermission(SystemPermissionType permission) {
    // Every call adds a new privilege element. A permission passed twice gives two elements.
    addArrayElement(Role.PRIVILEGES_PROP.get(), new RolePrivilegeBuilder().asPermission(permission));
    return this;
  }

  public RoleBuilder withPermissions(List<SystemPermissionType> permissions) {
    // Adds the permissions in list order, through the same path as single calls.
    permissions.forEach(this::withPermission);
    return this;
  }

  public RoleBuilder withPrivilege(RolePrivilege privilege) {
    addArrayElement(Role.PRIVILEGES_PROP.get(),privilege);
    return this;
  }

  /**
   * Throws IllegalArgumentException, never returns null, when no role has the public id.
   */
  public static Role findRoleWithPublicId(String publicId) {
    Role role = (Role) PLDependencies.getCoreFinder().baseFindByPublicId(Role.TYPE.get(), publicId);
    
    if (role != null) {
      return role;
    }
    else {
      throw new IllegalArgumentException("No Role found with public id " + publicId);
    }
  }

  /**
   * Returns a new RoleBuilder, not this one, so settings already made on this builder are not
   * carried over. Excluded permissions that the base role lacks have no effect.
   */
  public RoleBuilder withRoleByPublicIdExcludingPermissions(String publicId, SystemPermissionType[] excludedPermissions) {
    Role baseRole = findRoleWithPublicId(publicId);
    Set<SystemPermissionType> permissions = InternalMethods.asRoleInternal(baseRole).getAllPermissions();
    for (SystemPermissionType permission : excludedPermissions) {
      permissions.remove(permission);
    }
    // The new builder gets its own generated default name and none of the base role's other
    // fields.
    RoleBuilder roleBuilder = new RoleBuilder();
    for (SystemPermissionType permission : permissions) {
      roleBuilder = roleBuilder.withPermission(permission);
    }
    return roleBuilder;
  }
}
