/*
 * Handles last names. A value starting with "User." goes to an embedded
 * `ReplicationHandlerPerfUserNameAndLastName`. Any other non-empty value is replaced by a
 * `LastNameSelector` pick from a random double seeded per table, row index and replicate index.
 * Null and empty values pass through.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.testharness.datagen.perf.LastNameSelector;

import java.util.SplittableRandom;

public class ReplicationHandlerPersonLastName extends ReplicationHandler {
  private LastNameSelector _selector = new LastNameSelector();
  /**
   * Field initializers run after the superclass constructor, so `_bcpStats`, `_tableNameLowerCase`
   * and `_perfResourceFactory` are already set when this helper is built.
   */
  private ReplicationHandlerPerfUserNameAndLastName _perfUserLastNameReplicator = new ReplicationHandlerPerfUserNameAndLastName(_bcpStats, _tableNameLowerCase, _perfResourceFactory);

  public ReplicationHandlerPersonLastName(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    if (originalValue == null || originalValue.length() == 0)
      return originalValue;
    if (originalValue.startsWith("User.")) { // dummy data from dependencies
      return _perfUserLastNameReplicator.replicate(originalValue, columnName, rowIndex, replicateIndex);
    }
    // The same derived seed drives the pick, as in the first-name handler.
    long seed = _bcpStats.getUniqueNumberForRowIndex(_tableNameLowerCase, rowIndex, replicateIndex);
    return _selector.getValue(new SplittableRandom(seed).nextDouble());
  }
}
