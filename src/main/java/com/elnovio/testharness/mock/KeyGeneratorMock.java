/*
 * Hands out sequential keys for tests from a counter that is static, so it is shared by every
 * instance. The int constructor resets that shared counter.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.KeyConsumer;
import com.elnovio.pl.system.bundle.KeyGenerator;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

public class KeyGeneratorMock implements KeyGenerator {
  public KeyGeneratorMock() {
  }

  public KeyGeneratorMock(int startId) {
    _nextId = startId;
  }

  @Override
  public synchronized Key getNextID(IEntityType entityType) {
    // Pre-increment: starting from 0, the first key is 1.
    return new Key(entityType, ++_nextId);
  }

  /**
   * Returns the first key of a range of batchSize keys, advancing the counter by batchSize.
   */
  public synchronized Key getNextIDRange(IEntityType entityType, int batchSize) {
    // Example: with the counter at 10 and batchSize 5, this returns key 11 and leaves the counter
    // at 15, so the next getNextID yields 16.
    long first = _nextId + 1;
    _nextId += batchSize;
    return new Key(entityType, first);
  }

  public void allocateIDs(IEntityType entityType, KeyConsumer keyConsumer) {
    throw new UnsupportedOperationException();
  }

  private static long _nextId = 0;
}
