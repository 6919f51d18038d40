// Stand-in for the platform's info of a typekey column of a stand-in entity type: its typelist is the one of the
// getter's typekey class (see StandInPropertyBase).
package com.elnovio.commons.entity.type2;

import gw.entity.ITypeList;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;

public class StandInTypekeyInfo extends StandInColumnInfo implements ITypekeyPropInfoInternal {
  public StandInTypekeyInfo(IEntityType owner, String name) {
    super(owner, name);
  }

  @SuppressWarnings("unchecked")
  public ITypeList getTypeList() {
    return StandInTypeList.of((Class<? extends TypeKey>) valueClass());
  }

  /** The typelist has no filters: every typekey of it. */
  public List<? extends TypeKey> getDynamicTypeKeys(Bean bean) {
    return new ArrayList<TypeKey>(getTypeList().getTypeKeys(true));
  }

  public boolean isSubtypeField() {
    return "Subtype".equals(_name);
  }
}
