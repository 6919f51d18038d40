// Stand-in for the platform's gw.entity.IEntityType: the type of a persistent entity.
package gw.entity;

import gw.lang.reflect.IType;

import java.util.Iterator;

public interface IEntityType extends IType {
  Iterator<IEntityPropertyInfo> getEntityProperties();

  IEntityType getSupertype_Entity();

  IEntityType getRootType();

  IEntityTypeInfo getTypeInfo_Entity();

  /** The class of the entities of the type: its entity interface, or KeyableBean when there is none. */
  default Class getBackingClass() {
    try {
      return Class.forName(getName());
    } catch (ClassNotFoundException e) {
      return entity.KeyableBean.class;
    }
  }

  /** Whether entities of the type are retired instead of deleted. */
  default boolean isRetireable() {
    // Always false here; the platform answers true for retireable entities.
    return false;
  }

  default String getDisplayName() {
    return getRelativeName();
  }
}
