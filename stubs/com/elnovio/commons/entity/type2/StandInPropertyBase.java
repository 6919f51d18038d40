// Stand-in for the platform's property infos of the stand-in entity types: a property of a type, equal to the property
// of the same name of the same type. Its kind follows the getter of its entity interface or class: one returning an
// entity makes a link, an array of entities an array (whose elements link back to the owner), a typekey a typekey
// column, anything else (or no getter) a plain column. of() makes the info of the property's kind.
package com.elnovio.commons.entity.type2;

import entity.KeyableBean;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public abstract class StandInPropertyBase implements IColumnPropInfoInternal, IEntityPropInfoInternal, IQueryablePropertyInfoInternal,
        gw.entity.IQueryablePropertyInfo {
  /** Methods of every entity that are not properties. */
  private static final List<String> NOT_PROPERTIES = Arrays.asList("Bundle", "IntrinsicType", "New", "ChangedProperties",
          "DataObject");

  /** Columns the platform fills in itself. */
  private static final List<String> PLATFORM_COLUMNS = Arrays.asList("ID", "PublicID", "CreateTime", "UpdateTime", "CreateUser",
          "UpdateUser", "Retired", "BeanVersion");

  protected final IEntityType _owner;
  protected final String _name;

  protected StandInPropertyBase(IEntityType owner, String name) {
    _owner = owner;
    _name = name;
  }

  /** The info of the property of the owner, of the property's kind. */
  public static StandInPropertyBase of(IEntityType owner, String name) {
    StandInPropertyInfo property = new StandInPropertyInfo(owner, name);
    if (property.isLink() || property.isArray()) {
      return property;
    }
    return property.isTypekey() ? new StandInTypekeyInfo(owner, name) : new StandInColumnInfo(owner, name);
  }

  /** The property a getter of an entity interface or class reads, or null when the method is no such getter. */
  static String propertyName(Method method) {
    if (method.getParameterCount() != 0 || method.isDefault() || !method.getDeclaringClass().getName().startsWith("entity.")
            || java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
      return null;
    }
    String name = method.getName();
    String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
    return property == null || property.isEmpty() || NOT_PROPERTIES.contains(property) ? null : property;
  }

  /** The getter of the property, or null when the entity interface or class has none. */
  protected Method getter() {
    Class<?> entityClass = _owner instanceof StandInEntityType ? ((StandInEntityType) _owner).entityClass() : null;
    if (entityClass != null) {
      for (Method method : entityClass.getMethods()) {
        if (_name.equals(propertyName(method))) {
          return method;
        }
      }
    }
    return null;
  }

  /** The return type of the getter of the property, or null when the entity interface or class has none. */
  protected Class<?> valueClass() {
    Method getter = getter();
    return getter == null ? null : getter.getReturnType();
  }

  protected static boolean isEntity(Class<?> cls) {
    return cls != null && cls.getName().startsWith("entity.") && KeyableBean.class.isAssignableFrom(cls);
  }

  /** The data type named on the getter, or that of the value class; the key and public ID of every keyable entity. */
  public IDataType getDataType() {
    Method getter = getter();
    if (getter == null && "ID".equals(_name)) {
      return StandInDataType.named("key");
    }
    if (getter == null && "PublicID".equals(_name)) {
      return StandInDataType.varchar(64);
    }
    StandInDataType.Named named = getter == null ? null : getter.getAnnotation(StandInDataType.Named.class);
    return named != null ? StandInDataType.named(named.value()) : StandInDataType.forValueClass(valueClass());
  }

  @Override
  public String getName() {
    return _name;
  }

  /** The type of the values; a primitive getter gives the boxed type, as the values are set boxed. */
  @Override
  public IType getFeatureType() {
    Class<?> value = valueClass();
    if (value == null) {
      return null;
    }
    if (isEntity(value)) {
      return StandInEntityType.named(value.getSimpleName());
    }
    if (value.isArray() && isEntity(value.getComponentType())) {
      return StandInEntityType.named(value.getComponentType().getSimpleName()).getArrayType();
    }
    if (value.isPrimitive()) {
      value = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(value, 1), 0).getClass();
    }
    return TypeSystem.get(value);
  }

  /** Reads and writes the property as a field of an entity. */
  @Override
  public gw.lang.reflect.IPropertyAccessor getAccessor() {
    return new gw.lang.reflect.IPropertyAccessor() {
      public Object getValue(Object ctx) {
        return ((gw.pl.persistence.core.Bean) ctx).getFieldValue(StandInPropertyBase.this);
      }

      public void setValue(Object ctx, Object value) {
        ((gw.pl.persistence.core.Bean) ctx).setFieldValue(StandInPropertyBase.this, value);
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
  public boolean isTypekey() {
    Class<?> value = valueClass();
    return value != null && gw.entity.TypeKey.class.isAssignableFrom(value);
  }

  @Override
  public boolean isNonDenormColumnOrArrayOrLink() {
    return true;
  }

  @Override
  public boolean isEditableOrRetireableField() {
    return PLATFORM_COLUMNS.contains(_name);
  }

  @Override
  public ILinkPropInfoInternal asLink() {
    return isLink() ? (ILinkPropInfoInternal) this : null;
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
    return o instanceof StandInPropertyBase && ((StandInPropertyBase) o)._name.equals(_name)
            && ((StandInPropertyBase) o)._owner.equals(_owner);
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
