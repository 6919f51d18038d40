// Stand-in for the platform's loader of the display names of entities.
package com.elnovio.pl.system.entity.displayName;

import gw.lang.reflect.IType;

public interface DisplayNamesLoader {
  Entity getEntity(IType type);
}
