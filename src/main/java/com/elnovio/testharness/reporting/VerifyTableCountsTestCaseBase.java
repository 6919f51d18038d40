package com.elnovio.testharness.reporting;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import gw.lang.PublishInGosu;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This is the base class for ETL unit tests for row-counts.  It verifies that the number of rows in the surrogate keys of the dimension and
 * fact tables correspond to the number of rows in the application database.
 */
@PublishInGosu
@SuppressWarnings("WeakerAccess")
public abstract class  VerifyTableCountsTestCaseBase extends EtlTestCaseBase {

  private static final Pattern LANGUAGETYPE_TYPELIST = Pattern.compile("^[BCP]T_LANGUAGETYPE_D$");
  private static final Pattern COUNTRY_TYPELIST = Pattern.compile("^[BCP]T_COUNTRY_D$");

  protected static final int EXPECTED_EXTRA_ROWS_IN_TYPELIST_TABLES = 3;

  public VerifyTableCountsTestCaseBase() {
    super("VerifyTableCounts");
  }

  @Override
  public Group getGroup() {
    return Group.LATE;
  }

  @Override
  public void execute(EtlRunner etlRunner) {
    EtlProblemList problems = new EtlProblemList();
    verifyDimensionTableCounts(problems);
    verifyFactTableCounts(problems);
    verifyTypelistTableCounts(problems);
    verifyDimensionDefaults(problems);
    verifyTypelistDefaults(problems);

    // Optional hook for application-specific checks.
    verifyApplicationSpecificTableCounts(problems);

    // All checks run before this, so one failure reports every mismatch rather than stopping at
    // the first.
    problems.assertEmpty();
  }

  public abstract Map<String, String> getDimensionTablesByApplicationTable();
  public abstract Map<String, String> getFactTablesByApplicationTable();


  ////////////////////////////////////////////////////   Row Counting   ////////////////////////////////////////////////////

  /**
   * Verifies the row-count of all dimension tables at all levels against their respective core tables.
   */
  private void verifyDimensionTableCounts(EtlProblemList problems) {
    problems.setHeading("Verifying dimension table row counts");
    // Dimension tables expect the same number of extra rows as typelist tables, the default rows
    // checked in verifyDefaultsForTable.
    verifyTables(getDimensionTablesByApplicationTable(), EXPECTED_EXTRA_ROWS_IN_TYPELIST_TABLES, problems);
  }

  /**
   * Subclasses may override this; the patterns also decide which typelist tables skip the
   * default-value check.
   */
  protected Map<Pattern, Integer> getTypeListTableCountExceptions() {
    // Typelist tables whose expected number of extra rows differs from the default.
    return ImmutableMap.of(
        LANGUAGETYPE_TYPELIST, 0,
        COUNTRY_TYPELIST, 2);
  }

  /**
   * Verifies the row-count of all typelist dimension tables at all levels against their respective core tables.
   */
  private void verifyTypelistTableCounts(EtlProblemList problems) {
    problems.setHeading("Verifying typelist table row counts");

    Map<Pattern, Integer> exceptions = getTypeListTableCountExceptions();

    List<String> typeListTableNames = tablesOfType(EtlTableType.TYPELIST);
    for (String dataWarehouseTable : typeListTableNames) {
      // Find the name of the typelist table in the source application
      String applicationTable = dataWarehouseTable.replaceAll("^([BCP])T_(.*)_D$", "$1CTL_$2");

      // Skip tables whose name does not follow the typelist naming pattern
      if(applicationTable.equals(dataWarehouseTable))
        continue;

      int applicationCount = countTable(applicationTable);
      int dataWarehouseCount = countTable(dataWarehouseTable);
      int extraExpected = EXPECTED_EXTRA_ROWS_IN_TYPELIST_TABLES;
      // The first matching pattern wins; with the default map the two patterns cannot both match
      // one table name.
      for (Pattern exception : exceptions.keySet()) {
        if (exception.matcher(dataWarehouseTable).matches()) {
          extraExpected = exceptions.get(exception);
          break;
        }
      }

      // Example: an application typelist with 10 rows expects 13 warehouse rows by default, 12 for
      // a country table and 10 for a language-type table.
      verifyCount(applicationCount + extraExpected, dataWarehouseCount, applicationTable, dataWarehouseTable, problems);
    }
  }

  /**
   * Verifies the row-count of all fact tables against their respective core tables.
   */
  private void verifyFactTableCounts(EtlProblemList problems) {
    problems.setHeading("Verifying fact table row counts");
    // Fact tables expect no extra rows, so only current records must match the application count
    // exactly.
    verifyTables(getFactTablesByApplicationTable(), 0, problems);
  }

  /**
   * Application tables are sorted so problems are reported in a stable order, whatever the map's
   * iteration order.
   */
  private void verifyTables(Map<String, String> tables, int expectedExtraRows, EtlProblemList problems) {
    List<String> applicationTables = Lists.newArrayList(tables.keySet());
    Collections.sort(applicationTables);
    for (String applicationTable : applicationTables) {
      String dataWarehouseTable = tables.get(applicationTable);
      int applicationCount = countTable(applicationTable);
      // Only current rows are counted, so a key with history rows in the warehouse still matches
      // one application row.
      int dataWarehouseCount = executeIntQuery(String.format("SELECT COUNT(*) FROM %s WHERE ETL_ISCURRENTRECORD = 1", dataWarehouseTable));
      verifyCount(applicationCount + expectedExtraRows, dataWarehouseCount, applicationTable, dataWarehouseTable, problems);
    }
  }

  protected void verifyCount(
      int expectedCount,
      int dataWarehouseCount,
      String applicationSource,
      String dataWarehouseTable,
      EtlProblemList problems) {
    if (expectedCount != dataWarehouseCount) {
      problems.addProblem(String.format("Expected %d entries in %s (derived from %s) but found %d",
          expectedCount,
          dataWarehouseTable,
          applicationSource,
          dataWarehouseCount));
    }
  }

  ////////////////////////////////////////////////////   Default Values   ////////////////////////////////////////////////////


  /**
   * Check for the existence of the special default values in each of the dimension tables.
   */
  private void verifyDimensionDefaults(EtlProblemList problems) {
    problems.setHeading("Verifying default values in dimension tables");
    for (String tableName : tablesOfType(EtlTableType.DIMENSION)) {
      if (!tableName.startsWith("CONF")) { // Ignore conformed dimension tables
        // Example: "B_POLICY_D" maps to key column "D_POLICY_KEY"; a name without the prefix or
        // "_D" suffix keeps that part unchanged.
        String surrogateKeyColumn = tableName.replaceFirst("^[BCP]_", "D_").replaceFirst("_D$", "_KEY");
        verifyDefaultsForTable(tableName, surrogateKeyColumn, problems);
      }
    }
  }

  private boolean shouldVerifyDefaultsForTable(String tableName) {
    if (tableName.endsWith("LKUP"))
      return false;

    // Tables with a count exception are skipped here because their extra-row count differs from
    // the three defaults checked below.
    Set<Pattern> exceptions = getTypeListTableCountExceptions().keySet();
    for (Pattern exception : exceptions) {
      if (exception.matcher(tableName).matches()) {
        return false;
      }
    }

    return true;
  }

  /**
   * Check for the existence of the special default values in each of the typelist tables.
   */
  private void verifyTypelistDefaults(EtlProblemList problems) {
    problems.setHeading("Verifying default values in typelist tables");
    for (String tableName: tablesOfType(EtlTableType.TYPELIST)) {
      if (shouldVerifyDefaultsForTable(tableName))
        verifyDefaultsForTable(tableName, "ID", problems);
    }
  }

  private void verifyDefaultsForTable(String tableName, String surrogateKeyColumn, EtlProblemList problems) {
    List<List<Object>> rows = executeQuery(String.format("SELECT %s FROM %s WHERE %s < 0", surrogateKeyColumn, tableName, surrogateKeyColumn));
    // More than three rows are reported here, and the loop below still reports each unexpected
    // value.
    if (rows.size() > 3) {
      problems.addProblem(String.format("Found more than 3 default rows (%d) in %s", rows.size(), tableName));
    }

    // Walk the SQL results, making sure that all values in the table are legal.
    // Each expected default value that is found is removed from the remainingValues set below.
    Set<Integer> remainingValues = Sets.newHashSet(-1, -2, -3);

    for (List<Object> row : rows) {
      Object id = row.get(0);
      if (id instanceof Number) {
        // remove returns false for a value outside -1..-3 and also for a repeated default, so a
        // duplicate -1 is reported too.
        if (!remainingValues.remove(((Number) id).intValue())) {
          problems.addProblem(String.format("Unexpected negative value %s found in %s in table %s", id, surrogateKeyColumn, tableName));
        }
      } else {
        problems.addProblem(String.format("Unexpected value %s found in %s in table %s", id, surrogateKeyColumn, tableName));
      }
    }

    // Any of -1, -2 or -3 left unmatched is reported together in one problem.
    if (!remainingValues.isEmpty()) {
      problems.addProblem(String.format("Did not find expected default values %s in %s in table %s", remainingValues, surrogateKeyColumn, tableName));
    }
  }

  /**
   * Subclasses override this to add checks; the base version only sets a heading and adds no
   * problems.
   */
  protected void verifyApplicationSpecificTableCounts(EtlProblemList problems) {
    problems.setHeading("Verifying application-specific dimension table row counts");
  }
}
