/*
 * Contract for checking a database after an upgrade test. Callers choose which entity types to
 * exclude and whether to run a consistency check. They may also pass a test, whose name and
 * results directory are used for saved output, and say whether to analyze profiler data.
 */
package com.elnovio.pl.system.database.upgrade;

import gw.entity.IEntityType;
import gw.testharness.TestBase;

import java.util.Set;

public interface UpgradeTestingVerifier {  
  public void verifyUpgrade(Set<IEntityType> excludedEntities, boolean checkDatabaseConsistency);
  public void verifyUpgrade(Set<IEntityType> excludedEntities, boolean checkDatabaseConsistency, boolean analyzeProfilerData);
  public void verifyUpgrade(TestBase test, Set<IEntityType> excludedEntities, boolean checkDatabaseConsistency);
  public void verifyUpgrade(TestBase test, Set<IEntityType> excludedEntities, boolean checkDatabaseConsistency, boolean analyzeProfilerData);
}
