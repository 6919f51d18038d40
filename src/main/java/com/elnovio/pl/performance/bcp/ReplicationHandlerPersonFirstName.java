/*
 * Replaces first names with a name that `FirstNameSelector` picks from a random double. The random
 * generator is seeded with a number the stats object derives from the table, row index and
 * replicate index. Null, empty and "Perf" values are returned unchanged.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.testharness.datagen.perf.FirstNameSelector;

import java.util.SplittableRandom;

public class ReplicationHandlerPersonFirstName extends ReplicationHandler {
  /**
   * One selector per handler instance.
   */
  private FirstNameSelector _selector = new FirstNameSelector();

  public ReplicationHandlerPersonFirstName(IBCPStats bcpStats, String tableNameMixedCase, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableNameMixedCase, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    if (originalValue == null || originalValue.length() == 0)
      return originalValue;
    if (originalValue.equals("Perf")) { // dummy data from dependencies
      return originalValue;
    }

    // `SplittableRandom` returns the same first double for the same seed, so the choice depends
    // only on the seed.
    long seed = _bcpStats.getUniqueNumberForRowIndex(_tableNameLowerCase, rowIndex, replicateIndex);
    return _selector.getValue(new SplittableRandom(seed).nextDouble());
  }
}
