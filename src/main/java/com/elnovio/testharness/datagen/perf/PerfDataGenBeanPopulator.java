/*
 * Populates beans with test data, through one shared instance.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.testharness.datagen.TestEntityPopulator;

import gw.api.databuilder.populator.BeanPopulator;
import gw.pl.persistence.core.Bean;

public class PerfDataGenBeanPopulator implements BeanPopulator {

  private static PerfDataGenBeanPopulator _instance;

  /**
   * The instance is created lazily on first call; the class-level lock keeps concurrent first
   * callers from creating two instances.
   */
  public static final synchronized PerfDataGenBeanPopulator instance() {
    if (null == _instance) {
      _instance = new PerfDataGenBeanPopulator();
    }
    return _instance;
  }

  public void execute(Bean bean) {
    // A fresh TestEntityPopulator is made for every bean, so no populator state carries over
    // between calls.
    TestEntityPopulator populator = new TestEntityPopulator();
    populator.populateBean(bean);
  }
}
