// Stand-in for the platform's query result over beans already in memory.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ChunkingProcessor;

import gw.entity.IEntityType;

import java.util.Iterator;
import java.util.List;

public class ListQueryProcessor<T> implements com.elnovio.pl.system.database.DBQueryProcessor<T> {
  private final List<T> _beans;
  private final IEntityType _type;

  public ListQueryProcessor(List<T> beans, IEntityType type) {
    _beans = beans;
    _type = type;
  }

  public ListQueryProcessor(T[] beans, IEntityType type) {
    this(java.util.Arrays.asList(beans), type);
  }

  public Iterator<T> iterator() {
    return _beans.iterator();
  }

  /** The beans are in memory already, so there is nothing to fetch in chunks. */
  public void setChunkingProcessor(ChunkingProcessor chunkingProcessor) {
  }

  @Override
  public String toString() {
    return "list of " + _type + ": " + _beans;
  }
}
