// Stand-in for the platform's property infos of the stand-in entity types: a property of a type, equal to the property
// of the same name of the same type. Its kind follows the getter of its entity interface: one returning an entity
// makes a link, an array of entities an array (whose elements link back to the owner), anything else (or no getter)
// a plain column.
package com.elnovio.commons.entity.type2;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class StandInPropertyInfo implements IColumnPropInfoInternal, IEntityPropInfoInternal, IQueryablePropertyInfoInternal,
        ILinkPropInfoInternal, IArrayPropInfoInternal, gw.entity.IQueryablePropertyInfo {
  /** Methods of every entity that are not properties. */
  private static final List<String> NOT_PROPERTIES = Arrays.asList("Bundle", "IntrinsicType", "New", "ChangedProperties",
          "DataObject");

  private final IEntityType _owner;
  private final String _name;

  public StandInPropertyInfo(IEntityType owner, String name) {
    _owner = owner;
    _name = name;
  }

  /** The property a getter of an entity interface reads, or null when the method is no such getter. */
  static String propertyName(Method method) {
    if (method.getParameterCount() != 0 || method.isDefault() || !method.getDeclaringClass().getName().startsWith("entity.")) {
      return null;
    }
    String name = method.getName();
    String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
    return property == null || property.isEmpty() || NOT_PROPERTIES.contains(property) ? null : property;
  }

  /** The return type of the getter of the property, or null when the entity interface has none. */
  private Class<?> valueClass() {
    Class<?> entityInterface = _owner instanceof StandInEntityType ? ((StandInEntityType) _owner).entityInterface() : null;
    if (entityInterface != null) {
      for (Method method : entityInterface.getMethods()) {
        if (_name.equals(propertyName(method))) {
          return method.getReturnType();
        }
      }
    }
    return null;
  }

  private static boolean isEntity(Class<?> cls) {
    return cls != null && cls.getName().startsWith("entity.") && KeyableBean.class.isAssignableFrom(cls);
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public IType getFeatureType() {
    Class<?> value = valueClass();
    if (value == null) {
      return null;
    }
    if (isEntity(value)) {
      return StandInEntityType.named(value.getSimpleName());
    }
    return TypeSystem.get(value);
  }

  /** Reads and writes the property as a field of an entity. */
  @Override
  public gw.lang.reflect.IPropertyAccessor getAccessor() {
    return new gw.lang.reflect.IPropertyAccessor() {
      public Object getValue(Object ctx) {
        return ((gw.pl.persistence.core.Bean) ctx).getFieldValue(StandInPropertyInfo.this);
      }

      public void setValue(Object ctx, Object value) {
        ((gw.pl.persistence.core.Bean) ctx).setFieldValue(StandInPropertyInfo.this, value);
      }
    };
  }

  @Override
  public IType getOwnersType() {
    return _owner;
  }

  @Override
  public IEntityType getOwnersType_Entity() {
    return _owner;
  }

  @Override
  public boolean isColumn() {
    return !isArray();
  }

  @Override
  public boolean isLink() {
    return isEntity(valueClass());
  }

  @Override
  public boolean isArray() {
    Class<?> value = valueClass();
    return value != null && value.isArray() && isEntity(value.getComponentType());
  }

  @Override
  public boolean isNonDenormColumnOrArrayOrLink() {
    return true;
  }

  @Override
  public ILinkPropInfoInternal asLink() {
    return isLink() ? this : null;
  }

  @Override
  public boolean isEdgeLink() {
    return false;
  }

  @Override
  public boolean isEffDated() {
    return false;
  }

  @Override
  public IEntityType getComponentEntityType() {
    return StandInEntityType.named(valueClass().getComponentType().getSimpleName());
  }

  /** The link of the element type that points at the owner's type. */
  @Override
  public IEntityPropertyInfo getAssociatedProperty() {
    IEntityType component = getComponentEntityType();
    for (IEntityPropertyInfo property : component.getTypeInfo_Entity().getProperties()) {
      StandInPropertyInfo link = (StandInPropertyInfo) property;
      if (link.isLink() && link.valueClass().isAssignableFrom(((StandInEntityType) _owner).entityInterface())) {
        return link;
      }
    }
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

  @Override
  public boolean equals(Object o) {
    return o instanceof StandInPropertyInfo && ((StandInPropertyInfo) o)._name.equals(_name)
            && ((StandInPropertyInfo) o)._owner.equals(_owner);
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public String toString() {
    return _owner.getRelativeName() + "." + _name;
  }
}
