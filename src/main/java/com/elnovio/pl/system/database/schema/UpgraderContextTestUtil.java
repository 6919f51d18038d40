package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

/**
 * Utility class to provide access to something which would normally have package access.
 */
public final class UpgraderContextTestUtil {

  private UpgraderContextTestUtil() {
  }

  /**
   * Refreshes the state of the Database Schema.  Some methods on the UpgraderContext will cache
   * the state of the schema instead of going out to the database to re-read it each time.  This is useful to
   * call around schema changing modifications so the upgrader can handle those changs
   */
  public static void refreshDatabaseSchema() {
    UpgraderContext.getActiveContext().refreshDatabaseSchema();
  }

  /**
   * Sets both the applicable-to value and the major version on the active version trigger context,
   * so a test can drive trigger checks without running a real upgrade.
   */
  public static void setContextForUpgradeTriggerTesting(UpgradeApplicableTo applicableTo, int majorVersion) {
    VersionTriggerContext.getActiveContext().setApplicableTo(applicableTo);
    VersionTriggerContext.getActiveContext().setMajorVersion(majorVersion);
  }

  /**
   * Reads the schema through the raw accessor, giving tests a view of what the context currently
   * holds without going through package-private access.
   */
  public static DatabaseSchema getDatabaseSchema(UpgraderContext upgraderContext) {
    return upgraderContext.getDatabaseSchemaRaw();
  }

  /**
   * Replaces the schema held by the context; later reads use this value until the schema is
   * refreshed.
   */
  public static void setDatabaseSchema(UpgraderContext upgraderContext, DatabaseSchema dbSchema) {
    upgraderContext.setDatabaseSchema(dbSchema);
  }

}
