/*
 * Checks whether the entity for a persistence Key can be loaded through DatabaseDependencies'
 * entity source. A null from loadBean counts as absent and anything else as present.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.pl.persistence.core.Key;

import org.junit.Assert;

public class KeyAssertionHelper extends ObjectAssertionHelper<Key,KeyAssertionHelper> {
  public KeyAssertionHelper(Key value) {
    super(value);
  }

  public void isNotInDatabase() {
    Assert.assertNull("entity with key " + value(),
                      DatabaseDependencies.getEntitySource().loadBean(value()));
  }

  public void isInDatabase() {
    Assert.assertNotNull("entity with key " + value(),
                         DatabaseDependencies.getEntitySource().loadBean(value()));
  }
}
