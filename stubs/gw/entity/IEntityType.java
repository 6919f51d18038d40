// Stand-in for the platform's gw.entity.IEntityType: the type of a persistent entity.
package gw.entity;

import gw.lang.reflect.IType;

import java.util.Iterator;

public interface IEntityType extends IType {
  Iterator<IEntityPropertyInfo> getEntityProperties();

  IEntityType getSupertype_Entity();

  IEntityType getRootType();

  IEntityTypeInfo getTypeInfo_Entity();

  default String getDisplayName() {
    return getRelativeName();
  }
}
