package com.elnovio.testharness.datagen;

import gw.entity.IEntityType;

import java.util.HashMap;

/**
 * Utility class to provide an unique public id for use in generated entities. Generates an id by concatenating a prefix,
 * followed by a colon, followed by a counter kept per entity type. So calling
 * {@link #getNewId(gw.entity.IEntityType)} with account type 10 times and "test" for its prefix, would result
 * in "test:1" to "test:10" being provided.
 */
public class TestPublicIDGenerator {
  /**
   * No-arg constructor that will use a prefix of "test". An overload that allows the prefix to be altered is also
   * provided.
   */
  public TestPublicIDGenerator() {
    this("test");
  }

  /**
   * Constructor that allows the prefix to be specified.
   *
   * @param prefix The prefix to be used for id generation.
   */
  public TestPublicIDGenerator(final String prefix) {
    // The colon is appended once here, so every id is prefix, colon, counter.
    _prefix = prefix + ":";
  }

  /**
   * Retrieves a new, unique id based on the type.
   *
   * @param type the entity type for which the id will be generated.
   * @return A string representing a unique id, guaranteed to be unique according to the parameters provided or the
   *         default options used to instantiate this object.
   */
  public String getNewId(final IEntityType type) {
    // Counters are kept per entity type, so different types can produce the same id string.
    Counter nextId = (Counter) _nextIdByType.get(type);
    if (nextId == null) {
      nextId = new Counter();
      _nextIdByType.put(type, nextId);
    }
    // The first id for each type ends in 1, not 0.
    return _prefix + nextId.getNext();
  }

  /**
   * The count is a plain int with no synchronization, so one generator should not be shared across
   * threads.
   */
  private static class Counter {
    private int _next = 0;

    public Counter() {
    }

    public int getNext() {
      _next++;
      return _next;
    }
  }

  private String _prefix;
  private HashMap _nextIdByType = new HashMap();
}
