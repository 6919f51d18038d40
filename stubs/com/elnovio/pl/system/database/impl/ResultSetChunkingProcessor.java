// Stand-in for the platform's fixed-size fetch of query rows.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ChunkingProcessor;

public class ResultSetChunkingProcessor implements ChunkingProcessor {
  private final int _chunkSize;

  public ResultSetChunkingProcessor(int chunkSize) {
    _chunkSize = chunkSize;
  }

  public int getChunkSize() {
    return _chunkSize;
  }
}
