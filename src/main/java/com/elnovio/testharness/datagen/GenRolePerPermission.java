/*
 * Builds one Role per system permission type key, each holding a single privilege for that key,
 * and returns them in a map keyed by the type key, all created in the caller's bundle.
 */
package com.elnovio.testharness.datagen;

import entity.Role;
import entity.RolePrivilege;

import gw.pl.persistence.core.Bundle;

import java.util.HashMap;
import java.util.List;

import typekey.SystemPermissionType;

public class GenRolePerPermission {
  public static HashMap genRolePerPermission(Bundle bundle) {
    List perms = SystemPermissionType.TYPE.get().getTypeKeys(true);
    HashMap retVal = new HashMap(perms.size());
    for (int cntr = 0; cntr < perms.size(); cntr++) {
      retVal.put(perms.get(cntr), genRoleForPermission(bundle, (SystemPermissionType) perms.get(cntr)));
    }
    return retVal;
  }
  
  public static Role genRoleForPermission(Bundle bundle, SystemPermissionType perm) {
    Role role = new Role(bundle);
    // The role name is the permission's unlocalized name plus a suffix, so a key named "abc" gives
    // the role name "abc_role".
    role.setName(perm.getUnlocalizedName() + "_role");
    RolePrivilege priv = new RolePrivilege(bundle);
    priv.setPermission(perm);
    priv.setRole(role);
    role.addToPrivileges(priv);
    return role;
  }

}
