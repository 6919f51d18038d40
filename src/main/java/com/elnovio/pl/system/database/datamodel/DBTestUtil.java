/*
 * Test helpers for the database layer: they run consistency checks and assert on the results, run
 * SQL updates inside bootstrap transactions, compare a bean with its copy reloaded from the
 * database, report the configured database type, and adjust schema versions or SQL Server query
 * store settings. Consistency checks go through the data model and are timed, and the elapsed
 * milliseconds build up in a static counter that callers zero with clearConsistencyCheckTimer and
 * read with getConsistencyCheckTimerValue. Most update helpers funnel into updateInTx(GWRunnable),
 * which wraps the work in a BootstrapTransaction and rethrows TransactionException unchecked.
 */
package com.elnovio.pl.system.database.datamodel;

import com.google.common.base.Joiner;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.archive.SqlBuilder;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.DbConfigType;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.TransactionManager;

import entity.KeyableBean;
import entity.ProcessHistory;
import entity.Versionable;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.datatype.GWJdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bean;
import gw.pl.util.GWRunnable;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import junit.framework.AssertionFailedError;

import org.apache.commons.lang.StringUtils;
import org.junit.Assert;

import typekey.BatchProcessType;
import typekey.ConsistencyCheckType;

public class DBTestUtil {

  /**
   * Milliseconds spent in both runDatabaseConsistencyChecks variants since the last clear; static
   * and unsynchronized, so every caller in the JVM shares one total.
   */
  private static long _timeToRunConsistencyCheck;

  /**
   * Reset timer to collect the total consistency check time.
   */
  public static void clearConsistencyCheckTimer() {
    _timeToRunConsistencyCheck = 0L;
  }

  public static long getConsistencyCheckTimerValue() {
    return _timeToRunConsistencyCheck;
  }

  /**
   * Throws AssertionFailedError as soon as one result's description contains checkDescription as a
   * substring, and otherwise returns normally; all checks run, with no table or type filter.
   * StringUtils.contains returns false for a null argument, so a null checkDescription never
   * fails.
   */
  public static void checkForSpecificDatabaseConsistencyFailure(final String checkDescription) throws TransactionException {
    GWRunnable operation = () -> {
      DBConsistencyCheckResult[] results = runDatabaseConsistencyChecks();

      for (DBConsistencyCheckResult result : results) {
        if (StringUtils.contains(result.getConsistencyCheckDescription(), checkDescription)) {
          throw new AssertionFailedError("Consistency check with desired description '" + checkDescription + "' has failed.");
        }
      }
    };
    // The loop runs in a BootstrapTransaction taken from the server's current transaction manager.
    ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
  }

  public static void checkDatabaseConsistency() throws TransactionException {
    // Null for both filters is logged as "[all]" by the filtered runDatabaseConsistencyChecks.
    checkDatabaseConsistency(null,null);
  }

  public static void checkDatabaseConsistency(AbstractDBTable[] tablesToCheck,
                                              Set<ConsistencyCheckType> typesToCheck) throws TransactionException {
    checkDatabaseConsistency(tablesToCheck, typesToCheck, false);
  }

  /**
   * Every returned result counts as a problem: each one not skipped goes into the message, and a
   * non-empty message throws AssertionFailedError with the results followed by a listing of all
   * ProcessHistory rows. With ignoreLocalizedColumnCheck true, results whose description holds
   * both "Verify localized column" and "has values for all languages" are dropped, so a run with
   * only those results passes.
   */
  public static void checkDatabaseConsistency(AbstractDBTable[] tablesToCheck,
                                              Set<ConsistencyCheckType> typesToCheck,
                                              boolean ignoreLocalizedColumnCheck) throws TransactionException {
    TransactionManager transactionManager = ServerDependencies.getTransactionManager();
    CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();

    // These dependencies could be null, in which case just let the test continue.
    if (transactionManager != null && commonDependencies != null) {
      GWRunnable operation = () -> {
        DBConsistencyCheckResult[] results = runDatabaseConsistencyChecks(tablesToCheck, typesToCheck);

        // If any of the checks had a problem, then log that fact
        StringBuilder buf = new StringBuilder();
        for (DBConsistencyCheckResult result : results) {
          String desc = result.getConsistencyCheckDescription();

          // Skip a consistency check if ignoreLocalizedColumnCheck is true and it is a localized column check.
          if (!ignoreLocalizedColumnCheck || !(desc.contains("Verify localized column") && desc.contains("has values for all languages"))) {
            buf.append(result);
            buf.append('\n');
          }
        }

        // add process history info if there is any
        if (buf.length() > 0) {
          // Every ProcessHistory instance is loaded only once a failure is already certain, so a
          // passing run issues no extra query.
          IQueryBeanResult<ProcessHistory> queryProcessor = PLDependencies.getCoreFinder().baseGetAllInstances(ProcessHistory.TYPE.get());
          List<ProcessHistory> qpResults = QueryProcessorUtil.getResultsAsList(queryProcessor);
          StringBuilder sb = new StringBuilder();
          if (qpResults.size() > 0) {
            sb.append("\nProcess history:\n");
            for (int ctr = 0; ctr < qpResults.size(); ctr++) {
              ProcessHistory ph = qpResults.get(ctr);
              BatchProcessType processType = ph.getProcessType();
              // One line per row: its list index, ID value, the process type code or "N/A" when
              // the type is null, and the start date text, which prints as "null" when absent.
              sb.append("\t").append(ctr).append(": id - ").append(ph.getID().getValue())
                  .append(", process type - ").append(null != processType ? processType.getCode() : "N/A")
                  .append(", start date - ").append(ph.getStartDate() == null ? null : ph.getStartDate().toString()).append("\n");
            }
          }
          throw new AssertionFailedError("The database is in an inconsistent state:\n" + buf.toString() + sb.toString());
        }
      };
      // Skipped entirely when either dependency lookup above returned null; the checks and the
      // message building share one transaction.
      transactionManager.execute(new BootstrapTransaction(operation));
    }
  }

  /**
   * The inverse of checkForSpecificDatabaseConsistencyFailure: returns on the first result whose
   * description contains checkDescription, and otherwise calls Assert.fail with the expected text
   * and every result joined by newlines.
   */
  public static void checkDatabaseConsistencyFails(final String checkDescription) throws TransactionException {
    GWRunnable operation = () -> {
      DBConsistencyCheckResult[] results = runDatabaseConsistencyChecks();
      // Find the check we expected to fail and ensure it has
      for (DBConsistencyCheckResult result : results) {
        if (StringUtils.contains(result.getConsistencyCheckDescription(), checkDescription)) {
          return;
        }
      }
      // Results are joined through their toString; with no results the text after "Results: " is
      // empty.
      Assert.fail("No consistency check failed with description:\n" + checkDescription + "\nResults: " + Joiner.on("\n").join(results));
    };
    ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
  }

  /**
   * Runs every check through checkDatabaseConsistency(false) and adds the wall-clock time to the
   * shared timer. The log shows whole seconds by integer division, so a 1999 ms run logs as 1
   * second.
   */
  private static DBConsistencyCheckResult[] runDatabaseConsistencyChecks() {
    LoggerCategory.TEST.info("Checking database consistency for tests");

    long start = System.currentTimeMillis();
    DBConsistencyCheckResult[] results = DatabaseDependencies.getDatabase().getDataModel().checkDatabaseConsistency(false);
    long time = System.currentTimeMillis() - start;
    _timeToRunConsistencyCheck += time;
    LoggerCategory.TEST.info("Done consistency checks in " + (time / 1000) + " seconds.");

    return results;
  }

  public static void resetConsistencyChecks() {
    DatabaseDependencies.getDatabase().getDataModel().resetConsistencyChecks();
  }

  /**
   * Null for either filter is logged as "[all]" and passed unchanged to the data model, together
   * with the label "Test run"; the elapsed time is added to the same timer as the unfiltered
   * variant.
   */
  public static DBConsistencyCheckResult[] runDatabaseConsistencyChecks(AbstractDBTable[] tablesToCheck,
                                                                        Set<ConsistencyCheckType> typesToCheck) {
    String tablesChecked = tablesToCheck == null ? "[all]" : Arrays.toString(tablesToCheck);
    String typesChecked = typesToCheck == null ? "[all]" : typesToCheck.toString();
    LoggerCategory.TEST.info("Checking database consistency for tests for tables " + tablesChecked + " and types " + typesChecked);

    long start = System.currentTimeMillis();
    DBConsistencyCheckResult[] results = DatabaseDependencies.getDatabase().getDataModel().checkDatabaseConsistency(false, tablesToCheck, typesToCheck, "Test run");
    long time = System.currentTimeMillis() - start;
    _timeToRunConsistencyCheck += time;
    LoggerCategory.TEST.info("Done consistency checks in " + (time / 1000) + " seconds.");

    return results;
  }

  /**
   * Force the database to be reset.
   */
  public static void resetDatabase() {
    try {
      // The server drops to SHUTDOWN and the service token is cleared before it is raised to
      // NODAEMONS; a lifecycle failure at any step comes back as an unchecked RuntimeException.
      InitTab.getInstance().setRunLevel(Runlevel.SHUTDOWN);
      PLDependencies.getCommonDependencies().setServiceToken(null);
      InitTab.getInstance().setRunLevel(Runlevel.NODAEMONS);
    } catch (GWLifecycleException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Apply specified update SQL inside BootstrapTransaction.
   */
  public static int updateInTx(final String sql) {
    // A one-element array lets the lambda hand back the updated row count, because a lambda cannot
    // assign a local variable; the value is read after execute has returned.
    final int[] results = new int[1];
    // The cast names the GWRunnable overload explicitly among the many updateInTx overloads.
    updateInTx((GWRunnable) () -> results[0] = DatabaseDependencies.getDatabaseAccessor().update(sql));
    return results[0];
  }

  /**
   * Run update operation inside BootstrapTransaction.
   */
  public static void updateInTx(GWRunnable operation) {
    try {
      // TransactionException is wrapped with its message kept, so none of the updateInTx helpers
      // declare a checked exception.
      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    } catch (TransactionException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  /**
   * Apply specified update SQLs inside BootstrapTransaction.
   */
  public static void updateInTx(final String... sqls) {
    updateInTx(() -> {
      // Statements run in array order within one transaction; once one update throws, the later
      // ones are not executed.
      for (String sql : sqls) {
        DatabaseDependencies.getDatabaseAccessor().update(sql);
      }
    });
  }

  /**
   * Apply specified update SQLs inside BootstrapTransaction.
   */
  public static void updateInTx(final List<String> sqls) {
    updateInTx(() -> {
      for (String sql : sqls) {
        DatabaseDependencies.getDatabaseAccessor().update(sql);
      }
    });
  }

  /**
   * Apply specified update SQLs inside BootstrapTransaction.
   */
  public static void updateInTx(WrappedSQLStatement... wrappers) {
    // Only each wrapper's SQL text is used; an empty array still runs an empty transaction.
    String[] sqls = new String[wrappers.length];
    for (int i = 0; i < wrappers.length; i++) {
      WrappedSQLStatement statement = wrappers[i];
      sqls[i] = statement.getSql();
    }

    updateInTx(sqls);
  }

  /**
   * Returns the database schema of the given column, or null if the table has no such column.
   */
  public static ColumnSchema getColumnSchema(AbstractTable table, DBColumn column) {
    ColumnSchema[] columnSchemas = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchemas(table.getName());
    ColumnSchema result = null;
    // Names are compared ignoring case and the first match wins; null comes back when nothing
    // matches, including when the catalog returns no columns.
    for (ColumnSchema candidate : columnSchemas) {
      if (candidate.getName().equalsIgnoreCase(column.getName())) {
        result = candidate;
        break;
      }
    }
    return result;
  }

  public static void updateInTx(final SqlBuilder sqlBuilder) {
    // sqlBuilder.execute runs as the body of the bootstrap transaction.
    updateInTx(sqlBuilder::execute);
  }

  private static boolean isRunningOnDatabase(DbConfigType type) {
    // Compares with the dbtype in the database configuration, not with the live connection.
    return DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbtype().equals(type);
  }

  public static boolean isRunningOnOracle() {
    return isRunningOnDatabase(DbConfigType.oracle);
  }

  public static boolean isRunningOnH2() {
    return isRunningOnDatabase(DbConfigType.h2);
  }

  public static boolean isRunningOnSQLServer() {
    return isRunningOnDatabase(DbConfigType.sqlserver);
  }

  /**
   * Reloads the bean by ID through the entity source and compares it with the in-memory bean. The
   * filter keeps only entity properties that are neither extensions nor the owning type's bean
   * version property, so extension fields and a changed bean version never count as mismatches.
   */
  public static void assertBeanEqualFromDB(KeyableBean newBean, boolean followVirtualArrays) {
    Bean dbBean = DatabaseDependencies.getEntitySource().loadBean(newBean.getID());
    Predicate filter = o -> {
      if (o instanceof IEntityPropertyInfo) {
        IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) o);
        return !entityPropertyInfo.isExtension() && !entityPropertyInfo.equals(Versionable.BEANVERSION_DYNPROP.get(entityPropertyInfo.getOwnersType_Entity()));
      }
      return false;
    };
    assertBeanEqual(newBean, dbBean, filter, followVirtualArrays);
  }

  /**
   * Compares only when both beans have the same intrinsic type; otherwise it returns without
   * asserting. Each property passing the filter is checked by raw field value when it is a
   * database column, and recursively when it is an array and followVirtualArrays is true; all
   * other properties are ignored.
   */
  public static void assertBeanEqual(Bean newBean, Bean dbBean, Predicate filter, boolean followVirtualArrays) {
    if (dbBean.getIntrinsicType().equals(newBean.getIntrinsicType())) {
      FilterIterator iterator = new FilterIterator(dbBean.getIntrinsicType().getTypeInfo_Entity().getProperties().iterator(), filter);
      while (iterator.hasNext()) {
        IEntityPropInfoInternal propertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iterator.next());
        if (propertyInfo.isColumnInDb()) {
          boolean isEqual = true;
          Object bean1Value = InternalMethods.asBeanInternal(dbBean).getRawFieldValue(propertyInfo);
          Object bean2Value = InternalMethods.asBeanInternal(newBean).getRawFieldValue(propertyInfo);
          // Two nulls count as equal, while exactly one null is a mismatch.
          if (bean1Value == null) {
            if (bean2Value != null) {
              isEqual = false;
            }
          } else if (bean2Value == null) {
            isEqual = false;
          } else if (bean1Value instanceof Date) {
            long date1 = ((Date) bean1Value).getTime();
            long date2 = ((Date) bean2Value).getTime();
            // Truncate both times to 100 milliseconds before comparing them.
            date1 = date1 / 100 * 100;
            date2 = date2 / 100 * 100;
            if (date1 != date2) {
              isEqual = false;
            }
          } else if (!bean1Value.equals(bean2Value)) {
            isEqual = false;
          }
          Assert.assertTrue("Bean field " + propertyInfo + "'s values are not equal "
                  + "new Value=[" + bean1Value + "]" + ", "
                  + "expected=[" + bean2Value + "]",
              isEqual);
        } else if (propertyInfo.isArray() && followVirtualArrays) {
          // Input elements are indexed by bean equality, so each element of the database array
          // finds its counterpart regardless of order; equal elements collapse into one entry.
          HashMap<Bean, Bean> beansFromInput = new HashMap<Bean, Bean>();
          Bean[] beans = (Bean[]) newBean.getFieldValue(propertyInfo);
          for (Bean bean : beans) {
            beansFromInput.put(bean, bean);
          }

          Bean[] beansFromDB = (Bean[]) dbBean.getFieldValue(propertyInfo);
          boolean isEqual = true;
          // A null database array is a mismatch, and so is a size different from the number of
          // distinct input elements.
          if (beansFromDB == null) {
            isEqual = false;
          } else {
            if (beansFromInput.size() != beansFromDB.length) {
              isEqual = false;
            } else {
              for (Bean dbArrayBean : beansFromDB) {
                Bean inputArrayBean = beansFromInput.get(dbArrayBean);
                // Recurses with the same filter and flag, so the nested elements are checked
                // before this property's own assertion.
                assertBeanEqual(inputArrayBean, dbArrayBean, filter, followVirtualArrays);
              }
            }
          }
          Assert.assertTrue("Bean field " + propertyInfo + "'s values are not equal " +
                  "[" + Arrays.toString(beansFromDB) + "]," +
                  "[" + beansFromInput + "]",
              isEqual);
        }
      }
    }
  }

  /**
   * Runs a bulk column update through the entity writer on the rows chosen by the query, inside a
   * bootstrap transaction.
   */
  public static void updateInTx(final Map<IColumnPropertyInfo, Object> updateColumns, final Query select) {
    updateInTx(() -> {
      DatabaseDependencies.getDatabaseEntityWriter().update(updateColumns, select);
    });
  }

  /**
   * Stores the application and platform minor versions minus one in the two schema version
   * parameters, so an application minor version of 12 is stored as 11. Both updates share one
   * SystemServiceTransaction.
   */
  public static void forceUpgrade() throws TransactionException {
    MetadataProperties metadataProperties = MetadataDependencies.getMetadataProperties();
    final String sql1 = SystemParameterImpl.getSQLForUpdatingSystemParameter("datamodelschemaversion",
        Integer.toString(metadataProperties.getApplicationMinorVersion() - 1));
    final String sql2 = SystemParameterImpl.getSQLForUpdatingSystemParameter("platformdatamodelschemaversion",
        Integer.toString(metadataProperties.getPlatformMinorVersion() - 1));
    // lower the stored data model schema versions by one
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
      DatabaseDependencies.getDatabaseAccessor().update(sql1);
      DatabaseDependencies.getDatabaseAccessor().update(sql2);
    }));
  }

  // WARNING - This method can take over a minute to run.
  public static void forceOneMoreSQLServerQueryStoreInterval(Supplier<Boolean> hasQueryStoreInterval, Runnable refresh) throws TransactionException, InterruptedException {
    // Fails fast off SQL Server, because the ALTER DATABASE ... SET QUERY_STORE and
    // sp_query_store_flush_db statements are SQL Server syntax.
    if (!DBType.getCurrentType().isSQLServer()) {
      throw new IllegalStateException("This method applies to SQL Server only");
    }
    // Nothing is changed when the supplier already reports an interval.
    if (!hasQueryStoreInterval.get()) {
      try {
        // A one-minute interval lets a new interval appear within the wait window; the finally
        // block sets 60 minutes back whether the wait succeeds, times out or is interrupted.
        setIntervalLengthMinsAndFlush(1);

        // wait up to 65 seconds
        long endTime = System.nanoTime() + 65000000000L;
        while (!hasQueryStoreInterval.get()) {
          // The deadline is tested before each probe, and each pass sleeps one second, so a full
          // wait makes at most about 66 passes.
          if (System.nanoTime() > endTime) {
            throw new RuntimeException("New query store interval was not created within the allocated time");
          }

          // do a neutral sql statement just to spark a new interval to be added
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
            String currentTimestampExpressionSQL = DatabaseDependencies.getDatabase().getDBSupport().getCurrentTimestampExpressionSQL();
            String sql = DatabaseDependencies.getDatabase().getDBSupport().getSelectConstantFromOneRowSQL(currentTimestampExpressionSQL);
            DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.TIMESTAMP}, sql);
          }));

          PLLoggerCategory.TEST.info("Waiting for new query store interval");
          Thread.sleep(1000);

          // refresh runs before the loop condition calls the supplier again.
          refresh.run();
        }

      } finally {
        // restore a reasonable interval length
        setIntervalLengthMinsAndFlush(60);
      }
    }
  }

  /**
   * Sets the interval length in minutes, then flushes the query store; both statements run in one
   * SystemServiceTransaction, and the database name from DBInfo is placed directly into the
   * statement.
   */
  private static void setIntervalLengthMinsAndFlush(int intervalLengthMin) throws TransactionException {
    PLLoggerCategory.TEST.info("Setting query store interval to: " + intervalLengthMin);
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
      DatabaseDependencies.getDatabaseAccessor().update("ALTER DATABASE " + DBInfo.getDBInfo().getDBName() + " SET QUERY_STORE (INTERVAL_LENGTH_MINUTES = " + intervalLengthMin + ")");
      DatabaseDependencies.getDatabaseAccessor().update("sp_query_store_flush_db");
    }));
  }
}
