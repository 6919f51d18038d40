/*
 * Picks strings at random from a weighted table. The first getValue call runs the subclass's
 * initialize() lazily, and that method has to fill _cdfList, as initLists does, with running
 * probability sums in parallel with _valueList. Each pick draws a double from _randomizer and
 * binary-searches the sums for the first entry not below it. The IPerfRepository size and host
 * getters all report zero.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.performance.gmeter.IPerfRepository;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.testharness.datagen.EntityPropertyInfoSelector;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class AbstractProbabilisticSelector implements EntityPropertyInfoSelector, IPerfRepository {
  /**
   * Entry i is the running sum through value i, so it stays ascending as long as the weights are
   * non-negative, which the binary search needs.
   */
  List<Double> _cdfList;
  List<String> _valueList;
  protected Random _randomizer;

  protected AbstractProbabilisticSelector() {
    setRandomizer(GlobalRandomSource.GW_RANDOM);
  }

  protected abstract void initialize();

  protected void initialize(int size) {
    _cdfList = new ArrayList<>(size);
    _valueList = new ArrayList<>(size);
  }

  protected void initLists(List<Map.Entry<String, Double>> sortedProbabilities) {
    initialize(sortedProbabilities.size());
    double cdf = 0d;
    for (Map.Entry<String, Double> probValue : sortedProbabilities) {
      // For example, weights A=0.2, B=0.5 and C=0.3 give sums 0.2, 0.7 and 1.0.
      _cdfList.add(cdf += probValue.getValue());
      _valueList.add(probValue.getKey());
    }
  }

  public void setRandomizer(Random randomizer) {
    _randomizer = randomizer;
  }

  public String getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    double randomValue = _randomizer.nextDouble();
    return getValue(randomValue);
  }

  public String getValue() {
    return getValue(null, null);
  }

  public String getValue(double randomValue) {
    // The lock makes concurrent first calls run initialize() once, while the lookup below runs
    // outside it.
    synchronized (this) {
      if (_cdfList == null) {
        initialize();
      }
    }
    int index = Collections.binarySearch(_cdfList, randomValue);
    if (index < 0) {
      // A draw of 0.5 against 0.2, 0.7, 1.0 is not found and gives -2, so index 1 picks B. An
      // exact hit such as 0.2 keeps its own index. A draw above the last sum gives the list size,
      // and get then throws.
      index = -(index + 1);  // take "insertion point" (as per javadoc) to be index
    }
    return _valueList.get(index);
  }

  public int getDBSize() {
    return 0;
  }

  public int getLoadHostNumber() {
    return 0;
  }

  public int getNumLoadHosts() {
    return 0;
  }

  public double getPoolSizeFactor() {
    return 0.0;
  }

  public String getPerfValue() {
    return getValue();
  }

  public boolean isConfigDifferent(int dbSize, int loadHostNumber, int numLoadHosts) {
    return false;
  }

}
