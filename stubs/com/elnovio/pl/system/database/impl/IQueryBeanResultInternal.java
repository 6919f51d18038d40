// Stand-in for the platform's internal view of a query result.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ChunkingProcessor;

import gw.api.database.IQueryBeanResult;

public interface IQueryBeanResultInternal<T> extends IQueryBeanResult<T> {
  void setChunkingProcessor(ChunkingProcessor chunkingProcessor);
}
