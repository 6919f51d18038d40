/*
 * Singleton handler that returns every value unchanged through the five-argument `String`
 * overload.
 */
package com.elnovio.pl.performance.bcp;

class ReplicationHandlerCopy extends ReplicationHandler {

  /**
   * Built with null stats, table name and factory, so its table and entity names are null.
   */
  public static final ReplicationHandlerCopy INSTANCE = new ReplicationHandlerCopy();

  private ReplicationHandlerCopy() {
    super(null, null, null);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex, FixedColumnsRowMap rowValues) {
    return originalValue;
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    throw new RuntimeException("You should never reach this.  The method above should have been called instead.");
  }
}
