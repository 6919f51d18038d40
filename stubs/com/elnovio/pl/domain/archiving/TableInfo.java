// Stand-in for the platform's information on a table of an archived entity graph.
package com.elnovio.pl.domain.archiving;

import gw.entity.IEntityType;

public interface TableInfo {
  IEntityType getEntityType();
}
