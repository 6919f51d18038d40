// Stand-in for the platform's display name definition of an entity type: the stand-in metadata defines none, so an
// entity is shown, and sorted, by the path itself.
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.pl.system.database.OrderByColumn;

import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.List;

public class Entity {
  private final IType _type;

  public Entity(IType type) {
    _type = type;
  }

  public IType getType() {
    return _type;
  }

  /** The columns the display name at the path sorts by. */
  public List<OrderByColumn> getSortColumns(String path) {
    return Collections.singletonList(new OrderByColumn(path, 0));
  }
}
