package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.testharness.datagen.MultibyteConfig;

import java.util.Random;

/**
 * Randomly selects 'uncommon' zipcodes from the list in uncommonzipcodes.txt (or its multibyte variant).
 */
public class UncommonZipcodeSelector extends StringResourceFileSelector {

  public UncommonZipcodeSelector(int dbSize) {
    // A single load host, number 0 of 1.
    this(dbSize, 0, 1);
  }

  public UncommonZipcodeSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
    this(dbSize, loadHostNumber, numLoadHosts, GlobalRandomSource.GW_RANDOM);
  }

  public UncommonZipcodeSelector(int dbSize, int loadHostNumber, int numLoadHosts, Random random) {
    super(dbSize, loadHostNumber, numLoadHosts, random);
  }

  @Override
  protected String getFilename() {
    // Resolved on each load call, but data is loaded once per instance, so a later change to the
    // multibyte setting does not switch files.
    return MultibyteConfig.isMultibyte() ? "uncommonzipcodes_multibyte.txt" : "uncommonzipcodes.txt";
  }

  @Override
  public double getPoolSizeFactor() {
    // With dbSize 100, round(25.0) gives 25 entries; a tiny dbSize still uses at least one.
    return 0.25d; // use only 1/4th of the available list
  }
}
