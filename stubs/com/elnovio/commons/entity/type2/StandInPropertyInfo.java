// Stand-in for the platform's column property infos: a plain column of a stand-in entity type.
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

public class StandInPropertyInfo implements IColumnPropInfoInternal, IEntityPropInfoInternal, IQueryablePropertyInfoInternal {
  private final IEntityType _owner;
  private final String _name;

  public StandInPropertyInfo(IEntityType owner, String name) {
    _owner = owner;
    _name = name;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public IType getFeatureType() {
    return null;
  }

  @Override
  public IEntityType getOwnersType_Entity() {
    return _owner;
  }

  @Override
  public boolean isColumn() {
    return true;
  }

  @Override
  public boolean isLink() {
    return false;
  }

  @Override
  public ILinkPropInfoInternal asLink() {
    return null;
  }

  @Override
  public boolean hasLocalization() {
    return false;
  }

  @Override
  public LocalizationArray getLocalizationArray() {
    return null;
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return false;
  }

  @Override
  public IEntityPropertyInfo getLinguisticDenormColumn() {
    return null;
  }
}
