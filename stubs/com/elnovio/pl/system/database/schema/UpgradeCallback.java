// Stand-in for the platform's callback around the upgrade of the database schema.
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.exception.UpgradeException;

public interface UpgradeCallback {
  /** True to skip the upgrade. */
  boolean beforeUpgrade(SchemaVersion currentSchemaVersion, SchemaVersion targetSchemaVersion);

  void afterUpgrade(SchemaVersion currentSchemaVersion);

  void upgradeNotRequired(SchemaVersion currentSchemaVersion);

  void databaseStart();

  /** True to ignore the error. */
  boolean schemaError(UpgradeException ex);
}
