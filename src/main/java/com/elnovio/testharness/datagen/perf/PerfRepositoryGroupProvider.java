/*
 * Singleton provider that looks up groups by key in the shared user repository.
 */
package com.elnovio.testharness.datagen.perf;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

public class PerfRepositoryGroupProvider implements PerfRepositoryBeanProvider {
  /**
   * The private constructor makes this the only instance.
   */
  public static final PerfRepositoryGroupProvider INSTANCE = new PerfRepositoryGroupProvider();

  private PerfRepositoryGroupProvider() {
  }

  public KeyableBean get(Key id) {
    return PerfUserRepository.getInstance().getGroup(id);
  }
}
