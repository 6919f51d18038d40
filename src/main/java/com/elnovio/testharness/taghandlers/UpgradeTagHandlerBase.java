/*
 * Provides the lifecycle for upgrade tests. replaceDependencies swaps in a mutable system
 * configuration, flags an upgrade run and registers the handler with InitTab and StandardDatabase;
 * restoreDependencies undoes those steps in reverse order. Entering the SHUTDOWN runlevel triggers
 * the subclass's restoreBackup. Around the schema upgrade, the handler snapshots the MaxKey table
 * keyed by lowercase table name and registers itself as the upgrader's table cache, so renamed
 * tables keep their entries.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.commons.metadata.internal.properties2.MetadataPropertiesImpl;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.schema.UpgradeCallback;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.upgrade.ITableCache;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.testharness.DBUpgradeHandler;
import com.elnovio.testharness.TestingFrameworkUtil;

import entity.MaxKey;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.system.server.Runlevel;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.testharness.RunLevel;
import gw.testharness.TestBase;
import gw.testharness.Upgrade;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class UpgradeTagHandlerBase implements EnvironmentTagHandler, InitTabCallback, UpgradeCallback, EachMethodTagHandler, ImInUrConfig, ITableCache {
  protected TestBase _test = null;
  private SystemConfiguration _originalSystemConfiguration;
  /**
   * Static, so all instances share it: null outside a test, an empty map when the schema had no
   * version, and otherwise the pre-upgrade snapshot.
   */
  private static Map<String, Long> _maxKeyTable;

  @Override
  public void replaceDependencies(TestBase test) {
    MetadataPropertiesImpl.init();
    // More than one Upgrade annotation on the test type is rejected.
    if (test.getTestInstanceIntrinsicType().getTypeInfo().getAnnotationsOfType(TypeSystem.get(Upgrade.class)).size() > 1) {
      throw new IllegalStateException("Cannot have multiple Upgrade annotations");
    }
    // When the GMeterUtil type is not available the flag is false; otherwise its static
    // isRunningGMeter method decides.
    boolean runningGMeter = TypeSystem.getByFullNameIfValid("com.elnovio.commons.performance.gmeter.GMeterUtil") == null ? false : (Boolean) ReflectUtil.invokeStaticMethod("com.elnovio.commons.performance.gmeter.GMeterUtil", "isRunningGMeter");
    if (runningGMeter) {
      throw new IllegalStateException("You cannot use @Upgrade in the PerfHarness");
    }
    // Set before the callbacks are registered, because restoreBackup and upgradeNotRequired read
    // annotations through it.
    _test = test;
    replaceSystemConfiguration();
    DBUpgradeHandler.getInstance().setIsRunningUpgradeTest(true);
    InitTab.addCallback(this);
    StandardDatabase.addCallback(this);
  }

  @Override
  public void restoreDependencies(TestBase test) {
    StandardDatabase.removeCallback(this);
    InitTab.removeCallback(this);
    resetSystemConfiguration();
    DBUpgradeHandler.getInstance().setIsRunningUpgradeTest(false);
    clearSnapshotOfMaxKeyTable();
    // Metadata properties are reinitialised on both entry and exit.
    MetadataPropertiesImpl.init();
  }

  protected abstract void recreateDatabase();
  protected abstract void restoreBackup();

  public void beforeEnterRunlevel(Runlevel runlevel) {}

  @Override
  public void afterEnterRunlevel(Runlevel runlevel) {
    if (Runlevel.SHUTDOWN.equals(runlevel)) {
      // Reaching SHUTDOWN is the point at which the subclass restores its backup.
      restoreBackup();
    }
  }

  @Override
  public void beforeLeaveRunlevel(Runlevel runlevel) {}

  @Override
  public void afterLeaveRunlevel(Runlevel runlevel) {}


  @Override
  public boolean beforeUpgrade(SchemaVersion currentSchemaVersion, SchemaVersion targetSchemaVersion) {
    // Record a snapshot of the original max key table so we can compare it to the table after upgrade
    if (currentSchemaVersion.hasVersion()) {
      takeSnapshotOfMaxKeyTable();
    } else {
      // An empty map rather than null, because there is no versioned schema to snapshot.
      _maxKeyTable = Collections.emptyMap();
    }

    // Set here and cleared in afterUpgrade, so this handler is the context's table cache only
    // while the upgrade runs.
    UpgraderContext.getActiveContext().setTableCache(this);
    return false;
  }

  @Override
  public void afterUpgrade(SchemaVersion currentSchemaVersion) {
    UpgraderContext.getActiveContext().setTableCache(null);
  }

  @Override
  public void upgradeNotRequired(SchemaVersion currentSchemaVersion) {
    final RunLevel runlevelAnnotation = TestingFrameworkUtil.getAnnotation(_test, RunLevel.class);
    // Tests with no RunLevel annotation, or at NODAEMONS, must cause an upgrade; other runlevels
    // accept a schema that is already up to date.
    if (runlevelAnnotation == null || runlevelAnnotation.value() == Runlevel.NODAEMONS) {
      throw new IllegalStateException("Upgrade test did not cause an upgrade");
    }
  }

  @Override
  public void databaseStart() {}

  @Override
  public boolean schemaError(UpgradeException ex) {
    return true;
  }

  @Override
  public void afterMethod(TestBase testBase, Throwable throwable) {}

  @Override
  public void beforeClass(TestBase testBase) {}

  @Override
  public void afterClass(TestBase testBase) {}

  @Override
  public int compareTo(InitTabCallback o) {
    // Orders this callback before any CreateDatabaseForUpgradeTestingTagHandler; against every
    // other callback it compares as equal.
    if (o instanceof CreateDatabaseForUpgradeTestingTagHandler) {
      return -1;
    }

    return 0;
  }

  private void replaceSystemConfiguration() {
    // The current configuration is kept so that resetSystemConfiguration can put it back after
    // MutableSystemConfigurationImpl.init().
    _originalSystemConfiguration = ServerDependencies.getSystemConfiguration();
    MutableSystemConfigurationImpl.init();
  }

  private void resetSystemConfiguration() {
    ServerDependencies.setSystemConfiguration(_originalSystemConfiguration);
  }

  private static void takeSnapshotOfMaxKeyTable() {
    _maxKeyTable = new HashMap<String, Long>();
    Query<MaxKey> q = Queries.createQuery(MaxKey.TYPE.get());
    for (MaxKey maxKey : q.select()) {
      // Keys are lowercased so that lookups, including those in tableRenamed, ignore the case of
      // table names.
      _maxKeyTable.put(maxKey.getEntityTableName().toLowerCase(), maxKey.getMaxKey());
    }
  }

  private static void clearSnapshotOfMaxKeyTable() {
    _maxKeyTable = null;
  }

  public static Map<String, Long> getMaxKeyTable() {
    // Returns the live map, not a copy.
    return _maxKeyTable;
  }

  @Override
  public void tableRenamed(String oldTableName, String newTableName) {
    // Fills in only a name not already present, and the old entry stays. For example, with
    // {"oldtab"=42}, renaming OldTab to NewTab adds "newtab"=42; if the old name was never in the
    // snapshot, the new key maps to null.
    if (null != _maxKeyTable && !_maxKeyTable.containsKey(newTableName.toLowerCase())) {
      _maxKeyTable.put(newTableName.toLowerCase(), _maxKeyTable.get(oldTableName.toLowerCase()));
    }
  }
}
