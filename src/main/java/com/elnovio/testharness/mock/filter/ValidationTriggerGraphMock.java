package com.elnovio.testharness.mock.filter;

import com.elnovio.pl.system.bundle.validation.ValidationTriggerGraph;
import com.elnovio.pl.system.graph.Chain;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.List;

/**
 * Validation trigger graph stub that reports no chain from any entity type to a top-level object.
 */
public class ValidationTriggerGraphMock implements ValidationTriggerGraph {

  @Override
  public List<Chain> getChainsToTopLevelObjects(IEntityType entityType) {
    return Collections.emptyList();
  }
}
