/*
 * Supplies groups, security zones and roles that test data must reference but whose exact values
 * do not matter. Both implementations are built eagerly in static fields, and a process-wide flag
 * decides which one instance() returns. The role getters all pass a fixed name to getRoleByName,
 * so a subclass only has to resolve a name to a Role.
 */
package com.elnovio.testharness.datagen;

import entity.Group;
import entity.Role;
import entity.SecurityZone;

/**
 * Provides access to entities that need to exist, but don't have values that are important to the tests themselves.
 * <br>
 * Either a database-backed or a metadata-backed implementation is used, depending on
 * {@link #setUseMetadataDefaultData(boolean)}.
 */
public abstract class DefaultData {
  public static final String DEFAULT_ROOT_GROUP_NAME = "Default Root Group";
  public static final String DEFAULT_SECURITY_ZONE_NAME = "Default Security Zone";

  /**
   * These names are passed to getRoleByName by the getters below, and a name's lookup depends on
   * the implementation in use.
   */
  public static final String ADJUSTER_ROLE_NAME = "Adjuster";
  public static final String TRUSTED_ROLE_NAME = "Trusted for Sensitive Claims";
  public static final String SUPERVISOR_ROLE_NAME = "Claims Supervisor";
  public static final String MANAGER_ROLE_NAME = "Manager";
  public static final String SUPERUSER_ROLE_NAME = "Superuser";


  /**
   * Both instances are created when the class is initialized, even if only one of them is ever
   * used.
   */
  private static DefaultData _databaseDefaultData = new DatabaseDefaultData();
  private static DefaultData _metadataDefaultData = new MetadataDefaultData();
  /**
   * The flag starts false, so instance() returns the DatabaseDefaultData object until
   * setUseMetadataDefaultData(true) is called.
   */
  private static boolean _useMetadata = false;

  public static void setUseMetadataDefaultData(boolean useMetadata) {
    _useMetadata = useMetadata;
  }

  public static boolean is_useMetadata() {
    return _useMetadata;
  }

  /**
   * The flag is read on every call, so a caller that keeps the returned object keeps the old
   * choice after the flag changes.
   */
  public static DefaultData instance() {
    if (_useMetadata) {
      return _metadataDefaultData;
    } else {
      return _databaseDefaultData;
    }
  }

  public abstract Group getDefaultRootGroup();

  public abstract SecurityZone getDefaultSecurityZone();

  public abstract Role getRoleByName(String name);

  public Role getDefaultAdjusterRole() {
    return getRoleByName(ADJUSTER_ROLE_NAME);
  }

  public Role getTrustedRole() {
    return getRoleByName(TRUSTED_ROLE_NAME);
  }

  public Role getSupervisorRole() {
    return getRoleByName(SUPERVISOR_ROLE_NAME);
  }

  public Role getManagerRole() {
    return getRoleByName(MANAGER_ROLE_NAME);
  }

  public Role getSuperuserRole() {
    return getRoleByName(SUPERUSER_ROLE_NAME);
  }

  public abstract void clear();
}
