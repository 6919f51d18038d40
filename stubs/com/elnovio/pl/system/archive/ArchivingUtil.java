// Stand-in for the platform's archiving helpers: the archiving engine is not part of the stand-in platform.
package com.elnovio.pl.system.archive;

import entity.RootInfo;

public class ArchivingUtil {
  /** Writes the graph of the root to the archive; the stand-in platform has no archiving engine. */
  public static void exportGraph(RootInfo rootInfo) {
    throw new UnsupportedOperationException("The stand-in platform cannot archive " + rootInfo);
  }
}
