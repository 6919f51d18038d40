// Stand-in for the platform's policy of how many rows a query result fetches at a time.
package com.elnovio.pl.system.database;

public interface ChunkingProcessor {
  int getChunkSize();
}
