/*
 * Checks the rows written for an entity in one named table. verifyRow selects the single row with
 * ETL_ISCURRENTRECORD = 1 whose public id column equals the entity's public ID. It compares each
 * expected column with a tolerant equality and returns readable problem strings instead of
 * throwing. Column names are sorted both when building the SELECT list and when comparing, so
 * query results and expectations line up by index. SurrogateKey wraps a looked-up key with two
 * sentinels: one for an absent entity and one for a lookup that found no row.
 */
package com.elnovio.testharness.reporting;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import entity.KeyableBean;

import gw.api.financials.CurrencyAmount;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@PublishInGosu
public class EtlTargetTable {

  public static final String FACT_TABLE_SUFFIX = "_F";
  public static final String DIMENSION_TABLE_SUFFIX = "_D";

  @PublishInGosu
  public static class SurrogateKey {

    /**
     * Stands for a null entity; it matches a null database value, and isEquivalentToNull also
     * accepts a stored -3.
     */
    private static final long RECORD_NOT_FOUND_VALUE = -3;
    /**
     * Stands for a lookup that returned no row; matchesValue never succeeds for it.
     */
    private static final long MISSING_VALUE = Long.MIN_VALUE;

    private static final SurrogateKey RECORD_NOT_FOUND = new SurrogateKey(RECORD_NOT_FOUND_VALUE);
    private static final SurrogateKey MISSING = new SurrogateKey(MISSING_VALUE);

    private final long _value;

    private SurrogateKey(long value) {
      _value = value;
    }

    /**
     * For example, RECORD_NOT_FOUND matches null, and a key of 42 matches 42L but not null.
     * MISSING matches nothing, not even null.
     */
    public boolean matchesValue(Long value) {
      if (_value == MISSING_VALUE) {
        return false;
      }
      if (value == null) {
        return _value == RECORD_NOT_FOUND_VALUE;
      }
      return _value == value.longValue();
    }

    /**
     * Both sentinels throw here, so call this only after a lookup that found a real key.
     */
    public long getValue() {
      if (_value == RECORD_NOT_FOUND_VALUE || _value == MISSING_VALUE) {
        throw new IllegalStateException("Surrogate key was not found");
      }
      return _value;
    }

    @Override
    public String toString() {
      if (_value == MISSING_VALUE) {
        return "Unable to find key";
      } else if (_value == RECORD_NOT_FOUND_VALUE) {
        return "Record not found (equivalent to null)";
      } else {
        return "SurrogateKey=" + _value;
      }
    }
  }

  private final String _name;
  private final String _publicIdColumn;

  public EtlTargetTable(String name, String publicIdColumn) {
    _name = Preconditions.checkNotNull(name, "Must provide a non null table name");
    _publicIdColumn = Preconditions.checkNotNull(publicIdColumn, "Must provide a non null public id column");
  }

  public final String getName() {
    return _name;
  }

  /**
   * An empty result means exactly one current row was found and every column matched. With zero or
   * several current rows, one problem is recorded and no column comparison happens.
   */
  public final List<String> verifyRow(KeyableBean entity, Map<String, Object> expectedValuesForColumns) {
    List<String> problems = Lists.newArrayList();
    List<Object> row = findRow(entity, expectedValuesForColumns, problems);
    if (row != null) {
      List<String> failedColumns = verifyRowValues(row, expectedValuesForColumns, problems);
      describeFailedColumns(entity, failedColumns, problems);
    }
    return problems;
  }

  public final long count() {
    Long count = EtlSqlQuery.executeLongQuery("SELECT COUNT(*) FROM " + _name);
    // A null count is reported as 0.
    return (count != null) ? count.longValue() : 0;
  }

  /**
   * A null entity returns RECORD_NOT_FOUND without querying. Otherwise the key column named by
   * getSurrogateKeyName is read from the current row, and no row gives MISSING.
   */
  public final SurrogateKey findSurrogateKey(KeyableBean entity) {
    if (entity == null) {
      return SurrogateKey.RECORD_NOT_FOUND;
    }
    final String keyName = getSurrogateKeyName();
    final Long keyValue = EtlSqlQuery.executeLongQuery(sqlToFindCurrentRow(entity, keyName));
    return (keyValue != null) ? new SurrogateKey(keyValue) : SurrogateKey.MISSING;
  }

  private List<Object> findRow(KeyableBean entity, Map<String, Object> expectedValuesForColumns, List<String> problems) {
    // Uses the same sorted order that verifyRowValues relies on to pair row values with column
    // names.
    String columnNamesAsString = Joiner.on(',').join(orderedColumnNames(expectedValuesForColumns));
    List<List<Object>> rows = EtlSqlQuery.executeQuery(sqlToFindCurrentRow(entity, columnNamesAsString));
    if (rows.isEmpty()) {
      problems.add(String.format("No current row in %s for %s %s", _name, entity.getIntrinsicType(), _publicIdColumn));
      return null;
    }
    if (rows.size() > 1) {
      problems.add(String.format("Found more than one current row in %s for %s %s", _name, entity.getIntrinsicType(), _publicIdColumn));
      return null;
    }
    return rows.get(0);
  }

  private String sqlToFindCurrentRow(KeyableBean entity, String columns) {
    // The public ID is placed inside a quoted literal, and only rows flagged as current are
    // selected.
    return String.format("SELECT %s FROM %s WHERE %s = '%s' AND ETL_ISCURRENTRECORD = 1", columns, _name, _publicIdColumn, entity.getPublicID());
  }

  private List<String> verifyRowValues(List<Object> row, Map<String, Object> expectedValuesForColumns, List<String> problems) {
    List<String> columnNames = orderedColumnNames(expectedValuesForColumns);
    List<String> failedColumns = Lists.newArrayList();
    // row.get(i) belongs to columnNames.get(i) because findRow built its SELECT list from the same
    // sorted names.
    for (int i = 0; i < columnNames.size(); i++) {
      final String column = columnNames.get(i);
      final Object dbValue = row.get(i);
      final Object expectedValue = expectedValuesForColumns.get(column);
      if (!isEqual(expectedValue, dbValue)) {
        final String expectedValueType = typeName(expectedValue);
        final String dbValueType = typeName(dbValue);
        // Produces, for example: "Expected 5 (java.lang.Integer) but got 6
        // (java.math.BigDecimal)", with "void" as the type of a null.
        problems.add(String.format("Row in %s has unexpected value for %s. Expected %s (%s) but got %s (%s)",
          _name, column, toString(expectedValue), expectedValueType, toString(dbValue), dbValueType));
        failedColumns.add(column);
      }
    }
    return failedColumns;
  }

  private String typeName(Object object) {
    return object == null ? "void" : object.getClass().getName();
  }

  /**
   * Exact equality is tried first, then conversions chosen by the expected value's type. For
   * example, Integer 5 against a BigDecimal 5.0 from the database matches through intValue.
   */
  private boolean isEqual(Object expectedValue, Object dbValue) {
    if (Objects.equal(expectedValue, dbValue)) {
      return true;
    }
    if (expectedValue instanceof Integer && dbValue instanceof Number) {
      return ((Integer) expectedValue).intValue() == ((Number) dbValue).intValue();
    }
    if (expectedValue instanceof Long && dbValue instanceof Number) {
      return ((Long) expectedValue).longValue() == ((Number) dbValue).longValue();
    }
    // Each TypeKey comparison runs its own id query, and it throws if the code has no row in its
    // type list.
    if (expectedValue instanceof TypeKey && dbValue instanceof Number) {
      return EtlSqlQuery.typeKeyId((TypeKey) expectedValue) == ((Number) dbValue).intValue();
    }
    if (expectedValue instanceof SurrogateKey && dbValue instanceof Number) {
      return ((SurrogateKey) expectedValue).matchesValue(((Number) dbValue).longValue());
    }
    // An expected null matches a numeric column holding -1 or -3.
    if (expectedValue == null && dbValue instanceof Number) {
      return isEquivalentToNull((Number) dbValue);
    }
    if (expectedValue instanceof Boolean) {
      return equalsBoolean((Boolean) expectedValue, dbValue);
    }
    if (expectedValue instanceof BigDecimal) {
      return equalsBigDecimal((BigDecimal) expectedValue, dbValue);
    }
    if (expectedValue instanceof CurrencyAmount) {
      return equalsBigDecimal(((CurrencyAmount) expectedValue).getAmount(), dbValue);
    }
    if (expectedValue instanceof Date && dbValue instanceof Date) {
      return equalsDate((Date) expectedValue, (Date) dbValue);
    }
    // Pairs not covered above fail; for example, expected String "1" against a stored Integer 1
    // does not match.
    return false;
  }

  private boolean isEquivalentToNull(Number dbValue) {
    // Compared through intValue, so a Long or BigDecimal holding -1 or -3 also qualifies.
    return dbValue.intValue() == -1 || dbValue.intValue() == SurrogateKey.RECORD_NOT_FOUND_VALUE;
  }

  private boolean equalsBoolean(boolean expectedValue, Object dbValue) {
    if (dbValue instanceof Boolean) {
      return expectedValue == ((Boolean) dbValue).booleanValue();
    }
    if (dbValue instanceof Number) {
      // any non-zero number counts as true
      return ((((Number) dbValue).longValue() != 0) == expectedValue);
    }
    // Any string other than "0" counts as true, so "1" matches an expected true.
    if (dbValue instanceof String) {
      return ((!dbValue.equals("0")) == expectedValue);
    }

    // Any other database value, including null, never matches an expected Boolean.
    return false;
  }

  private boolean equalsDate(Date expectedValue, Date dbValue) {
    long expectedMillis = expectedValue.getTime();
    long dbMillis = dbValue.getTime();
    // Allows up to 4 ms of drift in either direction. Expected 1000 ms matches stored 1004 ms but
    // not 1005 ms.
    return Math.abs(expectedMillis - dbMillis) <= 4;
  }

  private boolean equalsBigDecimal(BigDecimal expectedValue, Object dbValue) {
    // compareTo ignores scale, so 1.0 matches 1.00; a stored value that is not a BigDecimal never
    // matches.
    return dbValue instanceof BigDecimal && ((BigDecimal) dbValue).compareTo(expectedValue) == 0;
  }

  private String toString(Object expectedValue) {
    if (expectedValue == null) {
      return "null";
    }
    if (expectedValue instanceof Date) {
      // Formatted in the default time zone; the raw milliseconds are appended so small differences
      // show in the message.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) expectedValue) + " [" + ((Date) expectedValue).getTime() + " ms]";
    }
    return expectedValue.toString();
  }

  private void describeFailedColumns(KeyableBean entity, List<String> failedColumns, List<String> problems) {
    if (!failedColumns.isEmpty()) {
      // Re-reads only the failed columns plus three ETL bookkeeping columns, which gives extra
      // context in the problem list.
      String columns = Joiner.on(",").join(failedColumns) + ",ETL_ASOFDATE,ETL_SCDHASHKEYTYPE1,ETL_SCDHASHKEYTYPE2";
      List<List<Object>> values = EtlSqlQuery.executeQuery(sqlToFindCurrentRow(entity, columns));
      if (!values.isEmpty()) {
        // Only the first row is reported, and null values print as "null".
        problems.add(columns + " in row that did not verify correctly: " + Joiner.on(",").useForNull("null").join(values.get(0)));
      }
    }
  }

  private List<String> orderedColumnNames(Map<String, Object> expectedValuesForColumns) {
    // Sorting a copy leaves the caller's map untouched and makes column order independent of the
    // map's iteration order.
    List<String> columnNames = Lists.newArrayList(expectedValuesForColumns.keySet());
    Collections.sort(columnNames);
    return columnNames;
  }

  private String getSurrogateKeyName() {
    // Drops everything up to the first underscore, then maps the suffix. "ABC_CLAIM_F" becomes
    // "F_CLAIM_KEY" and "ABC_POLICY_D" becomes "D_POLICY_KEY". Other names throw
    // IllegalStateException.
    int firstUnderlineIndex = _name.indexOf('_');
    if (firstUnderlineIndex < 0) {
      throw new IllegalStateException("Unexpected table name for target table, contains no _ characters: " + _name);
    }
    String noPrefix = _name.substring(firstUnderlineIndex + 1);
    if (noPrefix.endsWith(FACT_TABLE_SUFFIX)) {
      return "F_" + noPrefix.substring(0, noPrefix.length() - FACT_TABLE_SUFFIX.length()) + "_KEY";
    } else if (noPrefix.endsWith(DIMENSION_TABLE_SUFFIX)) {
      return "D_" + noPrefix.substring(0, noPrefix.length() - DIMENSION_TABLE_SUFFIX.length()) + "_KEY";
    } else {
      throw new IllegalStateException("Unexpected table name for target table, does not end with a standard "
        + "fact/dimension suffix: " + _name);
    }
  }
}
