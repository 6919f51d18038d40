/*
 * Stands in for the permission cache in tests, keeping per-user permissions and per-user sets of
 * group, supervised user and security zone keys in in-memory maps. Each static init method builds
 * a fresh instance and installs it through PLDependencies, replacing any earlier one along with
 * its data. While the always-true flag is set, as it is by default, every permission check passes;
 * once it is cleared, hasPermission consults only the permissions recorded through addPermission
 * or addPermissions.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionCache;
import com.elnovio.pl.system.security.PermissionKey;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import typekey.SystemPermissionType;

public class PermissionCacheMock implements PermissionCache
{
  /**
   * Each map holds, per user key, a mutable set that is created on the first add for that user;
   * this one holds SystemPermissionType values.
   */
  private Map _userMap = new HashMap();
  private Map _groupSetMap = new HashMap();
  private Map _supervisedUserMap = new HashMap();
  private Map _securityZoneMap = new HashMap();
  private boolean _alwaysReturnTrue = true;

  public static void init()
  {
    init(new PermissionCacheMock());
  }

  /**
   * Every hasPermission call on this instance returns false, since the flag is cleared and no
   * permissions are recorded.
   */
  public static void initWithNoPermissions()
  {
    PermissionCacheMock permissionCacheMock = new PermissionCacheMock();
    permissionCacheMock.setAlwaysReturnTrue(false);
    init(permissionCacheMock);
  }

  /**
   * The current user ID is read once here, so the permission stays with whoever was current at
   * install time, and every other user is denied.
   */
  public static void initWithPermissionForCurrentUser(SystemPermissionType permissionType)
  {
    PermissionCacheMock permissionCacheMock = new PermissionCacheMock();
    permissionCacheMock.setAlwaysReturnTrue(false);
    permissionCacheMock.addPermission(PLDependencies.getCommonDependencies().getCurrentUserID(), permissionType);
    init(permissionCacheMock);
  }

  private static void init(PermissionCacheMock permissionCacheMock)
  {
    PLDependencies.setPermissionCache(permissionCacheMock);
  }

  public void start() throws Exception
  {
  }

  public void stop() throws Exception
  {
  }

  /**
   * Group memberships are not consulted. A user with no recorded set, or with one emptied by
   * clearPermissions, is denied.
   */
  public boolean hasPermission(Key userID, SystemPermissionType permissionType)
  {
    if (_alwaysReturnTrue)
    {
      return true;
    }
    Set permissions = (Set) _userMap.get(userID);
    if (permissions == null)
    {
      return false;
    }
    return permissions.contains(permissionType);
  }

  /**
   * Returns the stored set itself, so later addToGroupSet calls show through it. An unknown user
   * gets the immutable Collections.EMPTY_SET. The two lookups below behave the same way.
   */
  public Set<Key> getGroupIDSet(Key userID)
  {
    Set set = (Set) _groupSetMap.get(userID);
    if (set == null)
    {
      return Collections.EMPTY_SET;
    }
    return set;
  }

  public Set<Key> getSupervisedUserIDSet(Key userID)
  {
    Set set = (Set) _supervisedUserMap.get(userID);
    if (set == null)
    {
      return Collections.EMPTY_SET;
    }
    return set;
  }

  public Set<Key> getSecurityZoneIDSet(Key userID)
  {
    Set set = (Set) _securityZoneMap.get(userID);
    if (set == null)
    {
      return Collections.EMPTY_SET;
    }
    return set;
  }

  public PermissionKey getPermissionKey(IEntityType entityType, String key)
  {
    return getPermissionKey(entityType.getRelativeName(), key);
  }

  /**
   * For entity name Foo and key edit, this reads the static field EDIT of
   * com.elnovio._generated.security.FooPermKeys. Any exception, such as a missing class, a missing
   * field or a null key, yields null.
   */
  public PermissionKey getPermissionKey(String entityName, String key)
  {
    try
    {
      Class<?> aClass = Class.forName("com.elnovio._generated.security." + entityName + "PermKeys");
      Field declaredField = aClass.getDeclaredField(key.toUpperCase());
      return (PermissionKey) declaredField.get(null);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public void setAlwaysReturnTrue(boolean alwaysReturnTrue)
  {
    _alwaysReturnTrue = alwaysReturnTrue;
  }

  public void addPermission(Key userID, SystemPermissionType permission)
  {
    addPermissions(userID, new SystemPermissionType[] {permission});
  }

  /**
   * Empties the set but keeps the map entry; an unknown user is left as is.
   */
  public void clearPermissions(Key userID)
  {
    Set set = (Set) _userMap.get(userID);
    if (set == null)
    {
      return;
    }
    set.clear();
  }

  /**
   * Duplicates collapse in the HashSet, and an empty array still creates an empty entry for the
   * user.
   */
  public void addPermissions(Key userID, SystemPermissionType[] permissions)
  {
    Set set = (Set) _userMap.get(userID);
    if (set == null)
    {
      set = new HashSet();
      _userMap.put(userID, set);
    }
    for (int i = 0; i < permissions.length; i++)
    {
      set.add(permissions[i]);
    }
  }

  public void addToGroupSet(Key userID, Key groupID)
  {
    Set set = (Set) _groupSetMap.get(userID);
    if (set == null)
    {
      set = new HashSet();
      _groupSetMap.put(userID, set);
    }
    set.add(groupID);
  }

  public void addToSecurityZoneSet(Key userID, Key securityZoneID)
  {
    Set set = (Set) _securityZoneMap.get(userID);
    if (set == null)
    {
      set = new HashSet();
      _securityZoneMap.put(userID, set);
    }
    set.add(securityZoneID);
  }

  public void addToSupervisedUserSet(Key userID, Key supervisedUserID)
  {
    Set set = (Set) _supervisedUserMap.get(userID);
    if (set == null)
    {
      set = new HashSet();
      _supervisedUserMap.put(userID, set);
    }
    set.add(supervisedUserID);
  }
}
