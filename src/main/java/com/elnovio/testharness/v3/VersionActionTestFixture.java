/*
 * Wraps each version action test in an upgrader context. beforeMethod creates an active upgrader,
 * reuses a cached database schema if there is one, switches to the upgrade key generator, and sets
 * the test's applicable-to type and major version. afterMethod enters the cleanup phase, populates
 * the max key table in a system service transaction, restores the default key generator, clears
 * the upgrader and caches its schema. The two calls must bracket every test.
 */
package com.elnovio.testharness.v3;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContextTestUtil;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.pl.util.GWRunnable;

import typekey.UpgradeExecutionTimeType;

/**
 * Sets up the context for version action tests.
 */
public class VersionActionTestFixture {

  /**
   * Static, so it is shared by all fixture instances. It stays null until the first afterMethod
   * stores a schema, so the first test's upgrader keeps the schema it starts with.
   */
  public static DatabaseSchema _databaseSchemaCache;
  private final VersionActionTest _test;

  public VersionActionTestFixture(VersionActionTest test) {
    _test = test;
  }

  public void beforeClassForBeforeUpgrade() {
  }

  /**
   * No-op called after all tests in this class are executed.
   */
  public void afterClassForBeforeUpgrade() {
  }

  public void beforeMethod() {
    // The active upgrader must exist before getActiveContext is cast and given the cached schema.
    Upgrader.createNewActiveUpgrader(false);

    if (_databaseSchemaCache != null) {
      Upgrader activeContext = (Upgrader) Upgrader.getActiveContext();
      UpgraderContextTestUtil.setDatabaseSchema(activeContext, _databaseSchemaCache);
    }

    ((StandardDatabase) DatabaseDependencies.getDatabase()).setUpgradeKeyGenerator();

    UpgraderContextTestUtil.setContextForUpgradeTriggerTesting(_test.getApplicableTo(), _test.getMajorVersion());
  }

  public void afterMethod() {
    // Switch to the TC_CLEANUP phase before the upgrader is cleared
    Upgrader.getActiveContext().setPhase(UpgradeExecutionTimeType.TC_CLEANUP.get());

    try {
      // If the transaction throws, it is rethrown unchecked. In that case the default key
      // generator is not restored and the upgrader is not cleared.
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(
          new GWRunnable() {
            @Override
            public void run() throws Exception {
              UpgradeKeyGenerator.populateMaxKeyTable();
            }
          }));
    } catch(TransactionException e) {
      throw new RuntimeException(e);
    }
    ((StandardDatabase) DatabaseDependencies.getDatabase()).setDefaultKeyGenerator();
    Upgrader activeContext = (Upgrader) Upgrader.getActiveContext();
    Upgrader.clearUpgrader(activeContext);
    // The schema is read from the context after clearUpgrader, then cached so the next
    // beforeMethod can hand it to the new upgrader.
    _databaseSchemaCache = UpgraderContextTestUtil.getDatabaseSchema(activeContext);
  }
}
