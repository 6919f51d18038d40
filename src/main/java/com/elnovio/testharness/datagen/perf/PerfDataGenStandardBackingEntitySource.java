/*
 * Backing entity source that keeps nothing itself. Store does nothing, and getBeansOfType runs a
 * database query for every entity of the requested type.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.List;

public class PerfDataGenStandardBackingEntitySource extends EntitySourceWrapper implements PerfDataGenBackingEntitySource {

  public void store(Bundle bundle){
    // no op
  }

  public List getBeansOfType(IEntityType type) {
    // Builds an unfiltered query for the type, so every row of that entity type is read into the
    // list.
    return QueryProcessorUtil.getResultsAsList(new QueryImpl(type).getProcessor());
  }
}
