/*
 * Entity source that can also receive committed bundles and list the beans of a given entity type.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.entity.EntitySource;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.List;

public interface PerfDataGenBackingEntitySource extends EntitySource {

    void store(Bundle bundle);

    List getBeansOfType(IEntityType type);
}
