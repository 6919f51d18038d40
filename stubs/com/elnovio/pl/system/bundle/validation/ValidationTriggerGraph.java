// Stand-in for the platform's graph of the links along which a change triggers the validation of another entity.
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.graph.Chain;

import gw.entity.IEntityType;

import java.util.List;

public interface ValidationTriggerGraph {
  List<Chain> getChainsToTopLevelObjects(IEntityType entityType);
}
