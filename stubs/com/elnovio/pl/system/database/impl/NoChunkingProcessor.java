// Stand-in for the platform's policy of fetching all rows of a query result at once.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ChunkingProcessor;

public class NoChunkingProcessor implements ChunkingProcessor {
  private static final NoChunkingProcessor INSTANCE = new NoChunkingProcessor();

  public static NoChunkingProcessor getInstance() {
    return INSTANCE;
  }

  public int getChunkSize() {
    return -1;
  }
}
