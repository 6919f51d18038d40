/*
 * Singleton provider that looks up users by key in the shared user repository.
 */
package com.elnovio.testharness.datagen.perf;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

public class PerfRepositoryUserProvider implements PerfRepositoryBeanProvider {
  /**
   * The private constructor makes this the only instance.
   */
  public static final PerfRepositoryUserProvider INSTANCE = new PerfRepositoryUserProvider();

  private PerfRepositoryUserProvider() {
  }

  public KeyableBean get(Key id) {
    return PerfUserRepository.getInstance().getUser(id);
  }
}
