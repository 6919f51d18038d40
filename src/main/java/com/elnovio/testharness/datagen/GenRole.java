/*
 * Builds Role entities for tests: each public method creates a role through TestEntityPopulator in
 * the given bundle, then hands it to buildUpPrivileges to attach privileges. Both public methods
 * run the same two steps, so for the same input they return equivalent roles.
 */
package com.elnovio.testharness.datagen;

import entity.Role;
import entity.RolePrivilege;

import gw.pl.persistence.core.Bundle;

import typekey.SystemPermissionType;

public class GenRole extends AbstractDataGen {
    
    public static Role newRole(SystemPermissionType[] permissions, Bundle bundle) {
        TestEntityPopulator populator = new TestEntityPopulator();
        Role role = (Role) populator.newBeanInstance(bundle, Role.TYPE.get());
        
        buildUpPrivileges(permissions, bundle, role);        
        return role;
    }
    
    public static Role newRoleAssignSecurityTypesAtSameRateAsPermissions(SystemPermissionType[] permissions, Bundle bundle) {
        TestEntityPopulator populator = new TestEntityPopulator();
        Role role = (Role) populator.newBeanInstance(bundle, Role.TYPE.get());
        
        buildUpPrivileges(permissions, bundle, role);
        
        return role;
    }
    
    /**
     * Adds one RolePrivilege per array entry, in array order; an empty array leaves the role with
     * no privileges, and a repeated permission yields two separate privileges.
     */
    private static void buildUpPrivileges(SystemPermissionType[] permissions, Bundle bundle, Role role) {
        for (SystemPermissionType permission : permissions) {
            RolePrivilege priv = new RolePrivilege(bundle);
            priv.setPermission(permission);
            priv.setRole(role);
            role.addToPrivileges(priv);
        }
    }
    
}
