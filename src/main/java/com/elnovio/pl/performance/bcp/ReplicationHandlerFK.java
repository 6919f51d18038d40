/*
 * Rewrites foreign-key values so they point at the replicated copy of the referenced row. A
 * non-empty value containing a colon goes to a `ReplicationHandlerPublicID` for the same table,
 * created on first use. A numeric value naming a default user, group or organization row is kept.
 * Any other numeric value is mapped through the stats object, which also gets the row's values
 * when the five-argument overload was called. Null and empty values pass straight through.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.server.InitTab;

import org.apache.commons.lang.StringUtils;

public class ReplicationHandlerFK extends ReplicationHandler {
  public ReplicationHandlerFK(IBCPStats bcpStats, String reftoTableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, reftoTableName, perfResourceFactory);
  }

  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    if (!StringUtils.isEmpty(originalValue)) {
      return handleNonEmptyValue(originalValue, replicateIndex, columnName, rowIndex);
    }
    return originalValue; // was null or empty string
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex, FixedColumnsRowMap rowValues) {
    if (!StringUtils.isEmpty(originalValue)) {
      return handleNonEmptyValue(originalValue, replicateIndex, columnName, rowIndex, rowValues);
    }
    return originalValue; // was null or empty string
  }

  private String handleNonEmptyValue(String originalValue, long replicateIndex, String columnName, long rowIndex) {
    return handleNonEmptyValue(originalValue, replicateIndex, columnName, rowIndex, null);
  }

  private String handleNonEmptyValue(String originalValue, long replicateIndex, String columnName, long rowIndex, FixedColumnsRowMap rowValues) {
    // This check must come before the number is parsed, because a colon value is not an integer.
    if (isStagingTableKey(originalValue)) {
      //delegate to the ReplicationHandlerPublicID to handle a staging table pk value
      return getHandler().replicate(originalValue, columnName, rowIndex, replicateIndex, rowValues);
    }
    // default data is not replicated
    long originalIndex = IntegerStringConversionCache.getIntegerFor(originalValue);
    // Default rows are shared by all replicates, so references to them keep the original id.
    if (isDefaultData(originalIndex)) {
      return originalValue;
    }
    long newId = _bcpStats.getReplicateId(_tableNameLowerCase, originalIndex, replicateIndex, true, rowValues);
    return IntegerStringConversionCache.getStringFor(newId);
  }

  /**
   * Requires a non-null entity name, which comes from the table name given to the constructor.
   * With base 0, user ids 0 to 3 and group or organization id 1 count as default. While tests are
   * running, user id 5000000002 has offset 2 and is also kept.
   */
  private boolean isDefaultData(long originalIndex) {
    long indexOffset = getIndexOffset(originalIndex);
    return (_entityNameLowerCase.equals("user") && indexOffset < 4) ||
           (_entityNameLowerCase.equals("group") && indexOffset == 1) ||
           (_entityNameLowerCase.equals("organization") && indexOffset == 1);
  }

  private long getIndexOffset(long originalIndex) {
    long indexBase = InitTab.isRunningTests() ? 5000000000L : 0;
    // Example: id 12 while tests are running is below 5000000000, so this throws instead of
    // returning a negative offset.
    if (originalIndex < indexBase) {
      // When running tests, indices should be offset from 5000000000
      throw new IllegalStateException(String.format("Index %d was less than expected index base of %d", originalIndex, indexBase));
    }
    return originalIndex - indexBase;
  }

  private boolean isStagingTableKey(String originalValue) {
    return originalValue.indexOf(':') != -1;
  }

  /**
   * One delegate per FK handler, shared by every colon value it meets.
   */
  private ReplicationHandlerPublicID _handler = null;

  private ReplicationHandlerPublicID getHandler() {
    if (_handler == null) {
      _handler = new ReplicationHandlerPublicID(_bcpStats, _tableNameLowerCase, _perfResourceFactory);
    }
    return _handler;
  }
}
