// Stand-in for the platform's key generator: hands out entity ids.
package com.elnovio.pl.system.bundle;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

public interface KeyGenerator {
  Key getNextID(IEntityType type);
}
