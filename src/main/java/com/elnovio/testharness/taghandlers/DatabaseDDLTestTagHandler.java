/*
 * Resets a fixed set of test tables before every test method. It drops them, records the database
 * schema as it stands after the first drop, and rebuilds them from upgrade steps that are
 * generated once and replayed on each later run. Both step generation and replay make a private
 * upgrader context the active one and restore the previous context in a finally block. The handler
 * also sets upgrade-test mode in DBUpgradeHandler for the whole environment and clears the active
 * upgrader after each class.
 */
package com.elnovio.testharness.taghandlers;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.DBTableUpgradeSupport;
import com.elnovio.pl.system.database.schema.StepCollection;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.testharness.DBUpgradeHandler;
import com.elnovio.util.Suppliers;

import gw.api.profiler.ProfilerTag;
import gw.api.system.PLLoggerCategory;
import gw.testharness.TestBase;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class DatabaseDDLTestTagHandler implements ImInUrConfig, EnvironmentTagHandler, EachMethodTagHandler
{
  /**
   * Tables that are dropped and rebuilt around each test method. A name missing from the data
   * model is still dropped if it exists, but it gets no rebuild steps.
   */
  private static final List<String> TABLES_OF_INTEREST = Arrays.asList(new String[]{"px_test_ddl_te", "xx_test_ddl_te", "px_test_ddl_tne", "xx_test_ddl_tne",
    "px_test_ddl_teN", "px_test_ddl_tneN", "px_test_a", "px_test_g", "px_test_temp1", "px_test_temp2", "px_test_temp2", "px_test_ddl_parent", "px_test_ddl_child",
    "px_renamed_test_a", "px_table_a2", "px_test_ddl_tmpx"});
  private static final ProfilerTag DDL_TEST_PROFILER_TAG = new ProfilerTag("DDlTestProfilerTag");
  /**
   * One context is shared by all handler instances. Steps added during the first generation pass
   * are read back through later get() calls, so this supplier must return the same context every
   * time.
   */
  private static Supplier<DDLTestUpgraderContext> UPGRADER_CONTEXT = Suppliers.memoize(DDLTestUpgraderContext::new);
  /**
   * Static, so steps are generated once per JVM and afterwards only replayed.
   */
  private static boolean STEPS_CALCULATED = false;

  public DatabaseDDLTestTagHandler()
  {
  }

  @Override
  public void replaceDependencies(TestBase test)
  {
    DBUpgradeHandler.getInstance().setIsRunningUpgradeTest(true);
  }


  @Override
  public void restoreDependencies(TestBase test)
  {
    DBUpgradeHandler.getInstance().setIsRunningUpgradeTest(false);
  }

  @Override
  public Priority getPriority()
  {
    return Priority.NORMAL;
  }

  @Override
  public void beforeMethod(TestBase test) throws Exception
  {
    // Order matters: the schema is captured only after the drop, and the context reports that
    // captured schema through getDatabaseSchema while steps are generated.
    dropTablesUsedByTests();
    cacheSchemaAfterDrop();
    recreateTablesUsedByTests();
  }

  private void recreateTablesUsedByTests() throws TransactionException {

    if (!STEPS_CALCULATED) {
      PLLoggerCategory.TEST.info("Generating steps to recreate tables...");
      UpgraderContext original = DDLTestUpgraderContext.setActive(UPGRADER_CONTEXT.get());
      try {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
          // Tables are visited last to first, so steps for px_test_ddl_child are added before
          // those for px_test_ddl_parent.
          List<String> tables = Lists.reverse(TABLES_OF_INTEREST);
          tables.stream()
            .forEach(table -> {
              DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(table);
              if (dbTable != null) {
                new DBTableUpgradeSupport(dbTable).addUpgradeSteps(UPGRADER_CONTEXT.get());
              }
            });
        }));
      } finally {
        DDLTestUpgraderContext.resetActive(original);
      }
      // Set only after generation completes, so an exception thrown during generation leaves it
      // false.
      STEPS_CALCULATED = true;
      PLLoggerCategory.TEST.info("... done generating steps");
    }

    PLLoggerCategory.TEST.info("Executing steps to recreate tables...");
    UpgraderContext original = DDLTestUpgraderContext.setActive(UPGRADER_CONTEXT.get());
    try {
      // now execute steps
      for (UpgradeStep step : UPGRADER_CONTEXT.get().getSteps()) {
        // Each step runs through its own executeInTransaction call, tagged with
        // DDL_TEST_PROFILER_TAG.
        UpgradeOperationUtil.executeInTransaction(step::execute, DDL_TEST_PROFILER_TAG, "recreateTablesUsedByTests");
      }
    } finally {
      DDLTestUpgraderContext.resetActive(original);
    }
    PLLoggerCategory.TEST.info("... done executing steps");
  }

  private void cacheSchemaAfterDrop() {
    // The schema is cached on the first call only; later runs reuse it, which relies on every drop
    // leaving the schema in the same state.
    if (!UPGRADER_CONTEXT.get().isSchemaCached()) {
      PLLoggerCategory.TEST.info("Caching schema after drop...");
      UPGRADER_CONTEXT.get().setSchemaCacheAfterDrop(DatabaseDependencies.getDatabase().getDBSchemaHolder().buildDatabaseSchema());
      PLLoggerCategory.TEST.info("... done caching schema");
    }
  }

  private void dropTablesUsedByTests() throws TransactionException {
    PLLoggerCategory.TEST.info("About to drop tables used by tests...");
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> TABLES_OF_INTEREST.stream().forEach(this::dropTableIfExists)));
    PLLoggerCategory.TEST.info("... done dropping tables used by tests");
  }

  private void dropTableIfExists(String tablename)
  {
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(tablename)) {
      // A table with a primary key can be the target of other tables' foreign keys, so those
      // constraints are dropped first to keep the table drop from failing.
      if (DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyName(tablename) != null) {
        String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropReferencingForeignKeysSQL(tablename);
        UpgradeOperationUtil.executeSQL(sqls);
      }
      String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropTableSQL(tablename);
      UpgradeOperationUtil.executeSQL(sql);
    }
  }

  @Override
  public void afterMethod(TestBase test, Throwable possibleException)
  {
  }

  @Override
  public void beforeClass(TestBase testBase)
  {
  }

  @Override
  public void afterClass(TestBase testBase)
  {
    // Clears whatever upgrader context is active once the class finishes; the cast requires that
    // context to be an Upgrader.
    Upgrader.clearUpgrader((Upgrader) Upgrader.getActiveContext());
  }

  /**
   * Upgrader context used only by this tag handler.
   */
  private static final class DDLTestUpgraderContext extends UpgraderContext {
    /**
     * Swaps the shared ACTIVE context and returns the one it replaced, so the caller can pass it
     * to resetActive in a finally block.
     */
    private static UpgraderContext setActive(DDLTestUpgraderContext context) {
      UpgraderContext original = ACTIVE;
      ACTIVE = context;
      return original;
    }
    private static void resetActive(UpgraderContext original) {
      ACTIVE = original;
    }

    /**
     * Null until cacheSchemaAfterDrop first runs. getDatabaseSchema returns this captured
     * post-drop schema rather than reading the schema again.
     */
    private DatabaseSchema _schemaCacheAfterDrop = null;

    public DDLTestUpgraderContext()
    {
    }

    public DatabaseSchema getDatabaseSchema()
    {
      return _schemaCacheAfterDrop;
    }

    public boolean isSchemaCached() {
      return _schemaCacheAfterDrop != null;
    }

    public void setSchemaCacheAfterDrop(DatabaseSchema schemaCacheAfterDrop) {
      _schemaCacheAfterDrop = schemaCacheAfterDrop;
    }

    /**
     * Exposes the collected steps so the handler can replay them before each method.
     */
    public StepCollection getSteps() {
      return _steps;
    }
  }

}
