// Stand-in for the platform's support of domain graphs (the entities reachable from an archivable root).
package com.elnovio.pl.system.graph;

import entity.RootInfo;

public interface DomainGraphSupport {
  /** Raises the named event beside the purge event of the root's graph. */
  void addAdditionalPurgedEvent(RootInfo rootInfo, String eventName);

  /** Deletes the root and the entities of its graph. */
  void purgeDomainGraphInstance(RootInfo rootInfo);
}
