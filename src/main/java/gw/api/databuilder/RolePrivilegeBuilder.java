/*
 * Builds RolePrivilege entities, and asPermission sets which system permission the privilege
 * grants.
 */
package gw.api.databuilder;

import entity.RolePrivilege;

import typekey.SystemPermissionType;

public class RolePrivilegeBuilder extends DataBuilder<RolePrivilege, RolePrivilegeBuilder> {
  public RolePrivilegeBuilder() {
    super(RolePrivilege.TYPE.get());
  }

  public RolePrivilegeBuilder asPermission(SystemPermissionType permission) {
    set(RolePrivilege.PERMISSION_PROP.get(), permission);
    return this;
  }
}
