/*
 * Runs checks on a database after an upgrade test. verifyUpgrade applies them in a fixed order:
 * compare the live schema with the data model, and confirm that the most recent upgrade recorded
 * after-upgrade row counts for exactly the data model's tables. It then checks that temporary
 * tables are empty and that rows created after the test's recorded max keys carry the configured
 * public ID prefix. It can also run the database consistency check and save the newest upgrade's
 * profiler report as a zip, logging tables with suggested performance improvements. Static helpers
 * map entity types and properties to table and column names.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTestUtil;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.UpgraderInstrumentation;
import com.elnovio.pl.system.database.upgrade.info.StatementsPerTableContainer;
import com.elnovio.pl.system.database.upgrade.info.UpgradeInfoPagePrinter;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.DbConfigType;
import com.elnovio.testharness.assertion.SetAssertionHelper;
import com.elnovio.testharness.taghandlers.UpgradeTagHandlerBase;

import entity.UpgradeInstance;
import entity.UpgradeRowCount;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.system.PLConfigParameters;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.testharness.TestBase;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Assert;

public class UpgradeTestUtil implements UpgradeTestingVerifier{

  public static String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  public static String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  /**
   * Compares with equals against the type read from the database configuration on every call.
   */
  private static boolean isRunningOnDatabase(DbConfigType type) {
    return getDbType().equals(type);
  }

  public static DbConfigType getDbType() {
    return DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbtype();
  }

  public static boolean isRunningOnOracle() {
    return isRunningOnDatabase(DbConfigType.oracle);
  }

  /**
   * Check to see that the columns in the AbstractDBTable match the columns in the TableSchema metadata derived from
   * querying the database itself
   *
   * @param eit IEntityType to check.
   * @return true if the columns were in the expected order and all checks pass.  Otherwise false.
   */
  public static boolean columnsInAbstractDBTableMatchColumnsOnDisk(IEntityType eit) {
    Database database = DatabaseDependencies.getDatabase();

    AbstractDBTable dbTable = database.getDataModel().getDBTable(eit);

    DatabaseSchema dmd = database.getDBSchemaHolder().buildDatabaseSchema();
    TableSchema tmd = dmd.getTable(dbTable.getName());

    ArrayList<String> errorList = new ArrayList<>();
    // The verifier appends each problem it finds to errorList, so only an empty list after this
    // call yields true.
    new DatabaseSchemaVerifier().verifyTable(dbTable, tmd, errorList);

    return errorList.isEmpty();
  }

  /**
   * Make sure we have a non-null rowCountAfterUpgrade post for all tables in the DataModel.  Note that this does not
   * validate the actual
   * values are correct - for that you need the resulting upgrade bundle from that test.
   */
  public static void verifyRowCountTableHasNonNullPostRowCountsForAllTablesInDataModel() {
    // When instrumentation is off no row counts are collected, so the whole check is skipped
    // rather than failed.
    if (!UpgraderInstrumentation.collectStorageInstrumentation()) {
      // Storage instrumentation is turned off, so don't bother verifying it
      return;
    }
    // Get the pk value of the last upgrade and then add that as an entity restriction for the UpgradeRowCount table.

    String maxSQL = "SELECT MAX(ID) FROM " + UpgradeTestUtil.getTableName(UpgradeInstance.TYPE.get());
    // The highest UpgradeInstance ID is taken as the latest upgrade, and assertNotNull stops the
    // check if no ID came back.
    Long maxID = DatabaseDependencies.getDatabaseAccessor().selectLong(maxSQL);
    Assert.assertNotNull(maxID);

    Query query = new QueryImpl(UpgradeRowCount.TYPE.get());

    // Only return the UpgradeRowCount rows related to the last UpgradeInstance
    Restriction restriction = query.getPrimaryTableObject().getRestriction();
    // Restricts the query to row counts whose UpgradeInstance key has that highest ID.
    restriction.compareEquals(UpgradeRowCount.UPGRADEINSTANCE_PROP.get(), new Key(UpgradeInstance.TYPE.get(), maxID), true);

    // And if rowcountafterupgrade is null, then we don't have that entry.
    restriction.compare(UpgradeRowCount.ROWCOUNTAFTERUPGRADE_PROP.get(), Relop.NE_RELOP, null, true);

    IQueryBeanResult qp = query.getProcessor();
    List<UpgradeRowCount> results = QueryProcessorUtil.getResultsAsList(qp);
    Assert.assertNotNull(results);

    // For all of the UpgradeRowCount entries, make sure that table name is contained within the DataModel
    Set<String> namesInTable = new TreeSet<String>();
    for (UpgradeRowCount urc : results) {
      // Names are lowercased on both sides so case differences between recorded and modelled names
      // do not count, and the TreeSet drops duplicates.
      namesInTable.add(urc.getTableName().toLowerCase());
    }

    Set<String> namesInDataModel = new TreeSet<String>();
    AbstractDBTable[] abstractDBTables = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables();
    for (AbstractDBTable abstractDBTable : abstractDBTables) {
      namesInDataModel.add(abstractDBTable.getName().toLowerCase());
      // Each table contributes its own name, its test-harness shadow name and, if it has one, its
      // staging table's name, because a row count is expected for all of them.
      namesInDataModel.add(abstractDBTable.getTestHarnessShadowName().toLowerCase());
      DBStagingTable stagingTable = abstractDBTable.getStagingTable();
      if (stagingTable != null) {
        namesInDataModel.add(stagingTable.getName().toLowerCase());
      }
    }

    new SetAssertionHelper<String>(namesInDataModel).is(namesInTable);

    // Builds a message listing what each side lacks. A table set {a, b} against a model set {a, c}
    // reports b as in table only and c as in data model only. The size line is added only when the
    // counts differ.
    if (!namesInTable.equals(namesInDataModel)) {
      List<String> inDataModelNotInTable = getMissingEntries(namesInTable, namesInDataModel);
      List<String> inTableNotInDataModel = getMissingEntries(namesInDataModel, namesInTable);

      StringBuilder sb = new StringBuilder();
      if (namesInTable.size() != namesInDataModel.size()) {
        sb.append("namesInTable.size() = ").append(namesInTable.size()).append(", namesInDataModel.size() = ").append(namesInDataModel.size()).append(", ");
      }
      sb.append("In table, but not in data model: ").append(inTableNotInDataModel).append(", in data model, but not in table: ").append(inDataModelNotInTable);

      Assert.fail(sb.toString());
    }
  }

  /**
   * Returns the elements of walkSet that probeSet lacks, in walkSet's iteration order, which is
   * sorted here since callers pass TreeSets.
   */
  private static <E> List<E> getMissingEntries(Set<E> probeSet, Set<E> walkSet) {
    List<E> missing = new ArrayList<E>();
    for (E object : walkSet) {
      if (!probeSet.contains(object)) missing.add(object);
    }
    return missing;
  }

  /**
   * After an upgrade, all temp tables should always be empty.  If they aren't then someone forgot to truncate one.
   */
  public static void verifyAllTempTablesAreEmptyAfterUpgrade() {
    AbstractDBTable[] tables = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables();

    for (AbstractDBTable table : tables) {
      if (table.isTemporary()) {
        // Only tables flagged temporary are checked, and each must report exactly zero rows.
        Assert.assertEquals("temp table " + table.getName() + " is still populated at the end of upgrade", 0L, table.getRowCount(null));
      }
    }
  }

  /**
   * The verifier is relaxed to ignore tables with unused columns, denormalized columns that are
   * longer, data space warnings and mismatched Oracle LOB types. The returned list holds the
   * remaining differences and is empty when the database matches.
   */
  public static List<String> getDifferencesBetweenDatabaseAndDataModel() {
    DatabaseSchema dmd = DatabaseDependencies.getDatabase().getDBSchemaHolder().buildDatabaseSchema();

    DatabaseSchemaVerifier databaseSchemaVerifier = new DatabaseSchemaVerifier();

    databaseSchemaVerifier.setIgnoreAllTablesWithUnusedColumns(true);

    databaseSchemaVerifier.setIgnoreDenormColumnsIfLonger(true);

    databaseSchemaVerifier.setIgnoreDataSpaceWarnings(true);

    databaseSchemaVerifier.setIgnoreWrongOraLobType(true);

    return databaseSchemaVerifier.verifyDatabaseSchema(dmd);
  }

  /**
   * Verify that the DataModelMetadata matches the data model.  In the absence of retiring columns/tables, then they should be equivalent.
   */
  public static void verifyDataModelRepresentationMatchesDataModel() {
    List<String> errorList = getDifferencesBetweenDatabaseAndDataModel();
    // The argument is null when the list is empty and a mismatch message otherwise.
    gw.pl.util.Assert.check(errorList.size() == 0 ? null : "Data model/system table mismatch - " + errorList.toString());
  }

  public static void verifyAllPublicIDsStartWithConfiguredPrefix(Set<IEntityType> excludedEntities) {
    Map<String, Long> maxKeys = UpgradeTagHandlerBase.getMaxKeyTable();
    if(maxKeys == null || maxKeys.isEmpty())
      // without the max keys table, rows created during upgrade can't be told apart, so skip the check
      return;

    StringBuilder sb = new StringBuilder();

    DBTable[] tables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    for (DBTable table : tables) {
      // Entities in excludedEntities and entity types that are not keyable are skipped.
      if (excludedEntities.contains(table.getType()) || !InternalMethods.asIEntityTypeInternal(table.getType()).isKeyable()) continue;

      StringBuilder sql = new StringBuilder();
      // With a configured prefix abc this reads SELECT COUNT(*) FROM t WHERE PublicID NOT LIKE
      // 'abc:%', counting rows whose public ID lacks the prefix and colon.
      sql.append("SELECT COUNT(*) FROM ").append(table.getName()).append(" WHERE PublicID NOT LIKE '").append(PLConfigParameters.PublicIDPrefix.getValue()).append(":").append("%'");
      // rows created during upgrade may have publicids that don't start with the configured prefix,
      // so only rows above the max key recorded before the test are checked

      Long start = maxKeys.get(table.getName().toLowerCase());
      // Without a max key entry for the lowercased table name, every row in the table is counted.
      if (start != null) {
        sql.append(" AND ID > ").append(start);
      }
      Integer count = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql.toString());
      if (count > 0) {
        sb.append("Found ").append(count).append(" publicids in ").append(table.getName()).append(" that did not have the configured prefix, ").append(PLConfigParameters.PublicIDPrefix.getValue());
        if (start != null)
          sb.append(", and id above the max key of ").append(start).append(" before the test started .") ;
        sb.append(".\n");
      }
    }
    // Problems from all tables are gathered before asserting, so one failure lists every offending
    // table; the collected text serves as the assertion message.
    Assert.assertEquals(sb.toString(), 0, sb.length());
  }

  private UpgradeInfoPagePrinter saveProfilerStack(String testName, File testResultsDir) throws IOException {
    // Runs only when the table metadata factory has started and a results directory was given. It
    // picks the upgrade with the latest start time and returns null when no report is written, so
    // the caller skips the analysis.
    if (DatabaseDependencies.getTableMetadataFactory().isStarted() && testResultsDir != null) {
      gw.api.database.Query<UpgradeInstance> q = Queries.createQuery(UpgradeInstance.TYPE.get());
      UpgradeInstance upgradeInstance = (UpgradeInstance) q.select().orderByDescending(UpgradeInstance.STARTTIME_PROP.get()).getFirstResult();
      if (upgradeInstance.getProfilerData() != null) {
        UpgradeInfoPagePrinter printer = new UpgradeInfoPagePrinter(upgradeInstance);
        printer.print();
        // The report is named upgradeinfo- plus the test name plus .zip, and try-with-resources
        // closes both streams even if the copy fails.
        File file = new File(testResultsDir, "upgradeinfo-" + testName + ".zip");
        try (InputStream inputStream = printer.getReport();
            FileOutputStream out = new FileOutputStream(file)
        ) {
          StreamUtil.copy(inputStream, out);
        }
        PLLoggerCategory.TEST.info("Saved upgrade profiler stack to: " + file.getName());
        return printer;
      }
    }
    return null;
  }

  @Override
  public void verifyUpgrade(Set<IEntityType> excludeSet, boolean runConsistencyCheck) {
    // The overloads without analyzeProfilerData pass true. The ones without a TestBase pass a null
    // name and directory, so saveProfilerStack writes no report.
    verifyUpgrade(excludeSet, runConsistencyCheck, true);
  }

  @Override
  public void verifyUpgrade(Set<IEntityType> excludeSet, boolean runConsistencyCheck, boolean analyzeProfilerData) {
    verifyUpgrade(null, null, excludeSet, runConsistencyCheck, analyzeProfilerData);
  }

  @Override
  public void verifyUpgrade(TestBase test, Set<IEntityType> excludeSet, boolean runConsistencyCheck) {
    verifyUpgrade(test, excludeSet, runConsistencyCheck, true);
  }

  @Override
  public void verifyUpgrade(TestBase test, Set<IEntityType> excludeSet, boolean runConsistencyCheck, boolean analyzeProfilerData) {
    verifyUpgrade(test.getName(), test.getTestResultsDir(), excludeSet, runConsistencyCheck, analyzeProfilerData);
  }

  /**
   * Schema comparison runs first, then the row count, temp table and public ID checks, and only
   * then the optional consistency check and profiler analysis.
   */
  private void verifyUpgrade(String testName, File testResultsDir, Set<IEntityType> excludeSet, boolean runConsistencyCheck, boolean analyzeProfilerData) {
    verifyDataModelRepresentationMatchesDataModel();
    verifyRowCountTableHasNonNullPostRowCountsForAllTablesInDataModel();
    verifyAllTempTablesAreEmptyAfterUpgrade();
    verifyAllPublicIDsStartWithConfiguredPrefix(excludeSet);
    if (runConsistencyCheck) {
      try {
        DBTestUtil.checkDatabaseConsistency(null, null, true);
      } catch (TransactionException e) {
        // The checked TransactionException is wrapped because verifyUpgrade declares no checked
        // exceptions.
        throw new RuntimeException(e);
      }
    }
    /*
     * save upgrade information for perf analysis
     */
    if (analyzeProfilerData) {
      // An IOException while saving or reading the report is swallowed, so profiler output never
      // fails the upgrade test.
      try {
        UpgradeInfoPagePrinter printer = saveProfilerStack(testName, testResultsDir);
        if (printer != null) {
          List<StatementsPerTableContainer> tablesWithSuggestionsForPerfImprovement = printer.getTablesWithSuggestionsForPerfImprovement();
          if (!tablesWithSuggestionsForPerfImprovement.isEmpty()) {
            StringBuilder message = new StringBuilder("Potential perf improvements:\n");
            for (StatementsPerTableContainer tableContainer : tablesWithSuggestionsForPerfImprovement) {
              message.append("* Table: ").append(tableContainer.getTableName()).append("\n");
              // Each listed table is followed by its analysis messages, each on its own line
              // prefixed with two asterisks.
              for (StatementsPerTableContainer.AnalysisResult analysisResult : tableContainer.analyze()) {
                message.append("** ").append(analysisResult.getMessage()).append("\n");
              }
            }
            PLLoggerCategory.TEST.info(message.toString());
          }
        }
      } catch (IOException ignored) {
      }
    }
  }
}
