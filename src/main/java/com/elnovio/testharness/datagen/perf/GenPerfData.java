/*
 * Contract for performance data generators: supply an entity source, create bundles, run a
 * pre-commit hook, and commit as a random user.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.entity.EntitySource;

import gw.pl.persistence.core.Bundle;

public interface
GenPerfData
{
  public EntitySource getDataGenEntitySource();

  public void performPreCommit(final PerfDataBundle perfDataBundle);

  public Bundle newBundle(boolean readOnly);

  public void commitAsRandomUser(final Bundle bundle);
}
