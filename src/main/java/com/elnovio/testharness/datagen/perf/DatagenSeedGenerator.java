package com.elnovio.testharness.datagen.perf;

/**
 * Splits seed generation into units; getNumUnits is the count needed for a full seed.
 */
public interface DatagenSeedGenerator {
  /**
   * How many seed generation units it takes to fully seed the database
   */
  public int getNumUnits();

  /**
   * generate enough units of seed datagen to generate the entire dataset with the given numDatasets
   *
   * @param numDatasets        number of datasets to use in the generation of the delta dataset
   * @param timingOnly         generate just enough to get the expected timings
   */
  public void generateSeedDatagen(String user, long numDatasets, long replicationOffset, boolean timingOnly, boolean includeTimestamps);
}
