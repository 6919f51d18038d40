/*
 * Contract for fetching a keyable bean by its key.
 */
package com.elnovio.testharness.datagen.perf;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

public interface PerfRepositoryBeanProvider {
  KeyableBean get(Key id);
}
