/*
 * Base class for rewriting column values while rows of a table are replicated. A subclass turns
 * one original cell value, plus its row index and replicate index, into the value written for that
 * copy. The constructor lowercases the table name and takes the entity name from its second
 * underscore-separated part. The five-argument `replicate` overloads fall back to the
 * four-argument forms, so a subclass overrides only what it needs, and the `Object` overloads
 * return the value unchanged. Two helpers run a max-value query once per column and cache the
 * answer in a map the caller passes in.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.datatype.GWJdbcType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReplicationHandler {
  protected final IBCPStats _bcpStats;

  /**
   * Cache used by `getMaxValueFromDb`, keyed by column name. An empty string is stored when the
   * table has no rows or the max is null, so that column is not queried again.
   */
  protected Map<String, String> _columnNameToMaxValueInDb = new HashMap<String, String>();
  protected final String _entityNameLowerCase;
  protected final String _tableNameLowerCase;
  protected final PerfResourceFactory _perfResourceFactory;

  public ReplicationHandler(IBCPStats bcpStats, String tableNameMixedCase, PerfResourceFactory perfResourceFactory) {
    super();
    _bcpStats = bcpStats;
    _perfResourceFactory = perfResourceFactory;
    if (tableNameMixedCase != null) {
      _tableNameLowerCase = tableNameMixedCase.toLowerCase();
    } else {
      _tableNameLowerCase = null;
    }
    if (_tableNameLowerCase != null) {
      // table names without a prefix fall back to the whole table name
      String[] tableNameParts = _tableNameLowerCase.split("_");
      // For "pc_user" the parts are ["pc", "user"], giving "user". For "a_b_c" only "b" is taken.
      String entityNameLower = tableNameParts.length > 1 ? tableNameParts[1] : null;
      if (entityNameLower == null) {
        _entityNameLowerCase = _tableNameLowerCase;
      } else {
        _entityNameLowerCase = entityNameLower;
      }
    } else {
      _entityNameLowerCase = null;
    }
  }

  /**
   * Core mapping every concrete handler must supply. Several subclasses add an offset times
   * (replicateIndex - 1), so with replicateIndex 1 their numbers stay as they were.
   */
  public abstract String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex);

  public Object replicate(Object originalValue, String columnName, long rowIndex, long replicateIndex) {
    return originalValue;
  }

  /**
   * This should be overrriden by implementations which NEED access to the row values, just in case they need to
   * make row-specific changes.
   */
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex, FixedColumnsRowMap rowValues) {
    return replicate(originalValue, columnName, rowIndex, replicateIndex);
  }

  public Object replicate(Object originalValue, String columnName, long rowIndex, long replicateIndex, FixedColumnsRowMap rowValues) {
    return replicate(originalValue, columnName, rowIndex, replicateIndex);
  }

  protected String getMaxValueFromDb(String columnName) {
    // The column and table names are concatenated into the SQL as they are, and the single result
    // is read back as a String.
    String query = "select max (" + columnName + ") from " + _tableNameLowerCase;
    return getMaxValueFromDbWithCacheAndQuery(columnName, _columnNameToMaxValueInDb, query, String.class);
  }

  /**
   * A cached entry, including the empty string, is returned without a query. Otherwise the first
   * column of the first result row is used, and `""` is stored when there is no row or the value
   * is null.
   */
  protected String getMaxValueFromDbWithCacheAndQuery(String columnName, Map<String, String> cache, String query, Class<String> columnClass) {
    String maxValue = cache.get(columnName);
    if (maxValue == null) {
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] { GWJdbcType.valueOf(columnClass) }, query);
      maxValue = "";
      if (!results.isEmpty()) { // will be empty if there are NO rows in the table
        Object[] firstResults = results.get(0);
        if (firstResults.length > 0) {
          Object firstResult = firstResults[0];
          if (firstResult != null) {
            maxValue = firstResult.toString();
          }
        }
      }
      cache.put(columnName, maxValue);
    }

    return maxValue;
  }

  /**
   * Reads every matching row and keeps the largest first column according to `comp`. Each value is
   * cast to String, so the query must return string values. With no rows the result is null, and a
   * cached null does not count as a hit, so the query runs again on the next call.
   */
  protected String getMaxValueFromDbWithCacheAndQueryAndComparator(String columnName, Map<String, String> cache, String query, Class columnClass, Comparator<Object> comp) {
    String maxValue = cache.get(columnName);
    if (maxValue == null) {
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] { GWJdbcType.valueOf(columnClass) }, query);
      for (Object[] result : results) {
        if (maxValue == null) {
          maxValue = (String) result[0];
        } else {
          if (comp.compare(result[0], maxValue) > 0) {
            maxValue = (String) result[0];
          }
        }
      }
      cache.put(columnName, maxValue);
    }

    return maxValue;
  }

}
