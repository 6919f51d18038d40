/*
 * Adapts a probabilistic selector and a FuriganaSelector into a perf repository. Each getPerfValue
 * draws a value from the base selector and returns what getValueForKanji gives for it. All four
 * sizing getters return 0 and isConfigDifferent always returns false, so the repository never
 * reports a configuration change.
 */
package com.elnovio.testharness.datagen.perf.repository;

import com.elnovio.commons.performance.gmeter.IPerfRepository;
import com.elnovio.testharness.datagen.perf.FuriganaSelector;
import com.elnovio.testharness.datagen.perf.ProbabilisticResourceFileSelector;

public class FuriganaRepository implements IPerfRepository {

  private final ProbabilisticResourceFileSelector _baseSelector;
  private final FuriganaSelector _furiganaSelector;

  public FuriganaRepository(ProbabilisticResourceFileSelector baseSelector, FuriganaSelector furiganaSelector) {
    _baseSelector = baseSelector;
    _furiganaSelector = furiganaSelector;
  }

  @Override
  public int getDBSize() {
    return 0;
  }

  @Override
  public int getLoadHostNumber() {
    return 0;
  }

  @Override
  public int getNumLoadHosts() {
    return 0;
  }

  @Override
  public double getPoolSizeFactor() {
    return 0;
  }

  @Override
  public String getPerfValue() {
    return _furiganaSelector.getValueForKanji(_baseSelector.getPerfValue());
  }

  @Override
  public boolean isConfigDifferent(int dbSize, int loadHostNumber, int numLoadHosts) {
    return false;
  }
}
