// Stand-in for the platform's internal view of a typekey column.
package com.elnovio.commons.entity.type2;

import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;

import java.util.List;

public interface ITypekeyPropInfoInternal extends ITypekeyPropertyInfo, IEntityPropInfoInternal {
  ITypeList getTypeList();

  /** The typekeys the column of the bean may hold (a new list). */
  List<? extends TypeKey> getDynamicTypeKeys(Bean bean);

  /** The typekeys the column may hold on an entity of the type: the stand-in filters none out. */
  default List<? extends TypeKey> getValidTypeKeys(gw.entity.IEntityType type) {
    return getTypeList().getTypeKeys();
  }

  /** Whether the column holds the subtype of the entity. */
  boolean isSubtypeField();
}
