package com.elnovio.pl.performance.bcp;

import com.google.common.base.Supplier;

import java.util.Map;
import java.util.Set;

/**
 * This is a "row-scoped" object that maintains a set of column values that are either replicated or derived
 * from other replicated columns.
 */
public class BCPReplicationColumnSet {
  /**
   * Each row scope gets its own column set, so the cached values do not carry over to the next
   * row.
   */
  public static Supplier<BCPReplicationColumnSet> forRow() {
    return BCPReplicationSuppliers.perRow(SUPPLIER);
  }

  private static final Supplier<BCPReplicationColumnSet> SUPPLIER
      = new Supplier<BCPReplicationColumnSet>() {
    @Override
    public BCPReplicationColumnSet get() {
      return new BCPReplicationColumnSet();
    }
  };

  /**
   * The populator creates the values for all the columns in the column set.
   */
  public interface Populator {
    /**
     * @return a non-modifyable set of the names of the columns this populator will populate
     */
    Set<String> getColumnNames();

    /**
     * Populates the values for all the columns created by this populator.
     *
     * @param rowIndex       The row index of the row being replicated
     * @param replicateIndex The replication index of the row being replicated
     * @param rowValues      Column values that are available to derived columns in the row
     * @return An unmodifiable map of column name to column value used to populate the row currently being replicated
     */
    Map<String, String> populate(long rowIndex, long replicateIndex, Map<String, String> rowValues);
  }

  /**
   * Filled on the first replicate call and reused for every later column of the same instance.
   */
  private Map<String, String> _columnValues = null;

  /**
   * Returns one column's value, computing all of the populator's columns together on first use.
   * Later calls ignore their row and replicate indices and the populator, so one instance must
   * serve one row and one populator.
   */
  public String replicate(Populator populator, String columnName,
                          long rowIndex, long replicateIndex, Map<String, String> rowValues) {
    // The name check runs on every call, even once the values are cached, so an unknown column
    // always fails.
    if (!populator.getColumnNames().contains(columnName)) {
      throw new IllegalArgumentException(columnName + " is not one of the columns managed by this column set (" +
          populator.getColumnNames() + ")");
    }
    if (_columnValues == null) {
      _columnValues = populator.populate(rowIndex, replicateIndex, rowValues);
    }
    return _columnValues.get(columnName); 
  }
}
