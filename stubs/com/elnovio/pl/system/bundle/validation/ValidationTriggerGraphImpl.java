// Stand-in for the platform's validation trigger graph: the stand-in metadata declares no links that trigger the
// validation of another entity, so there are no chains.
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.graph.Chain;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.List;

public class ValidationTriggerGraphImpl implements ValidationTriggerGraph {
  public static void init() {
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphImpl());
  }

  public List<Chain> getChainsToTopLevelObjects(IEntityType entityType) {
    return Collections.emptyList();
  }
}
