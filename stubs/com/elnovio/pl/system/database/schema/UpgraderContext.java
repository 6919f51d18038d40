// Stand-in for the platform's context of the active schema upgrader.
package com.elnovio.pl.system.database.schema;

public class UpgraderContext {
  protected static UpgraderContext ACTIVE;
  private com.elnovio.pl.system.database.upgrade.ITableCache _tableCache;
  private typekey.UpgradeExecutionTimeType _phase;
  private com.elnovio.pl.system.database.datamodel.DatabaseSchema _databaseSchema;

  /** The steps of the upgrade, in their order. */
  protected final StepCollection _steps = new StepCollection();

  protected UpgraderContext() {
  }

  public static synchronized UpgraderContext getActiveContext() {
    return ACTIVE;
  }

  static synchronized void setActiveContext(UpgraderContext context) {
    ACTIVE = context;
  }

  /** The upgrader of the context (an upgrader is its own context). */
  public Upgrader getUpgrader() {
    return (Upgrader) this;
  }

  public typekey.UpgradeExecutionTimeType getPhase() {
    return _phase;
  }

  public void setPhase(typekey.UpgradeExecutionTimeType phase) {
    _phase = phase;
  }

  /** The schema of the database as last read, or null. */
  public com.elnovio.pl.system.database.datamodel.DatabaseSchema getDatabaseSchemaRaw() {
    return _databaseSchema;
  }

  public void setDatabaseSchema(com.elnovio.pl.system.database.datamodel.DatabaseSchema databaseSchema) {
    _databaseSchema = databaseSchema;
  }

  /** Reads the schema of the database again. */
  public void refreshDatabaseSchema() {
    _databaseSchema = new com.elnovio.pl.system.database.datamodel.DatabaseSchema();
  }

  /** The listener told of the tables the upgrade renames (null for none). */
  public void setTableCache(com.elnovio.pl.system.database.upgrade.ITableCache tableCache) {
    _tableCache = tableCache;
  }
}
