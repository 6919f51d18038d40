// Stand-in for the platform's generated entity types: a named type. Its properties are those of its entity interface
// or class in the package entity (a getter getX or isX, or a constant X_PROP, is the property X); a type with no such
// interface or class takes any property name. A type is assignable from the types whose interface or class extends
// its own; its supertype is the entity superclass or the first entity interface (one with a TYPE) it extends.
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class StandInEntityType implements IEntityTypeInternal, IDelegateTypeInternal {
  private static final Map<String, StandInEntityType> TYPES = new ConcurrentHashMap<>();

  private final String _relativeName;

  private StandInEntityType(String relativeName) {
    _relativeName = relativeName;
  }

  /** The one type of the given name. */
  public static StandInEntityType named(String relativeName) {
    return TYPES.computeIfAbsent(relativeName, StandInEntityType::new);
  }

  public static Supplier<IEntityType> ref(String relativeName) {
    return () -> named(relativeName);
  }

  @Override
  public String getName() {
    return "entity." + _relativeName;
  }

  @Override
  public String getRelativeName() {
    return _relativeName;
  }

  @Override
  public String getNamespace() {
    return "entity";
  }

  @Override
  public IType getSupertype() {
    return null;
  }

  /** The information of Object, with the entity properties of the type as its properties. */
  @Override
  public ITypeInfo getTypeInfo() {
    ITypeInfo objectInfo = gw.lang.reflect.TypeSystem.get(Object.class).getTypeInfo();
    return (ITypeInfo) java.lang.reflect.Proxy.newProxyInstance(ITypeInfo.class.getClassLoader(), new Class[]{ITypeInfo.class},
            (proxy, method, args) -> method.getName().equals("getProperty")
                    ? getTypeInfo_Entity().getProperty(args[args.length - 1].toString())
                    : method.invoke(objectInfo, args));
  }

  @Override
  public boolean isAssignableFrom(IType type) {
    if (type == this) {
      return true;
    }
    Class<?> cls = entityClass();
    Class<?> other = type instanceof StandInEntityType ? ((StandInEntityType) type).entityClass() : null;
    return cls != null && other != null && cls.isAssignableFrom(other);
  }

  /** The type of arrays of entities of this type. */
  @Override
  public IType getArrayType() {
    return new ArrayType(this);
  }

  @Override
  public Object makeArrayInstance(int length) {
    Class<?> cls = entityClass();
    return java.lang.reflect.Array.newInstance(cls == null ? entity.KeyableBean.class : cls, length);
  }

  @Override
  public Iterator<IEntityPropertyInfo> getEntityProperties() {
    return getTypeInfo_Entity().getProperties().iterator();
  }

  @Override
  public IEntityType getSupertype_Entity() {
    Class<?> cls = entityClass();
    if (cls == null) {
      return null;
    }
    if (cls.getSuperclass() != null && cls.getSuperclass().getName().startsWith("entity.")) {
      return named(cls.getSuperclass().getSimpleName());
    }
    for (Class<?> superInterface : cls.getInterfaces()) {
      if (superInterface.getName().startsWith("entity.")) {
        try {
          superInterface.getDeclaredField("TYPE");
          return named(superInterface.getSimpleName());
        } catch (NoSuchFieldException e) {
          // a delegate such as KeyableBean or Retireable, not a supertype
        }
      }
    }
    return null;
  }

  @Override
  public IEntityType getRootType() {
    return this;
  }

  @Override
  public List<IEntityType> getImplementingTypes() {
    return Collections.emptyList();
  }

  @Override
  public boolean isEffDated() {
    return false;
  }

  @Override
  public boolean isEffDatedBranch() {
    return false;
  }

  @Override
  public boolean isKeyable() {
    return true;
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  @Override
  public boolean isLoadable() {
    return true;
  }

  @Override
  public gw.entity.IEntityTypeInfo getTypeInfo_Entity() {
    return new gw.entity.IEntityTypeInfo() {
      /** The stand-in types are shown by their name. */
      public String getDisplayName() {
        return _relativeName;
      }

      /**
       * Names are matched ignoring case, and the property has the name its entity interface or class gives it. A
       * loadable type also has the column LoadCommandID (the staging table load that wrote the row).
       */
      public gw.entity.IQueryablePropertyInfo getProperty(String name) {
        for (String known : propertyNames()) {
          if (known.equalsIgnoreCase(name)) {
            return StandInPropertyBase.of(StandInEntityType.this, known);
          }
        }
        if (isLoadable() && "LoadCommandID".equalsIgnoreCase(name)) {
          return StandInPropertyBase.of(StandInEntityType.this, "LoadCommandID");
        }
        return entityClass() == null ? StandInPropertyBase.of(StandInEntityType.this, name) : null;
      }

      public List<IEntityPropertyInfo> getProperties() {
        List<IEntityPropertyInfo> properties = new java.util.ArrayList<IEntityPropertyInfo>();
        for (String name : propertyNames()) {
          properties.add(StandInPropertyBase.of(StandInEntityType.this, name));
        }
        return properties;
      }

      public List<gw.entity.IArrayPropertyInfo> getCachedOwnedArraysInDMFile() {
        List<gw.entity.IArrayPropertyInfo> arrays = new java.util.ArrayList<gw.entity.IArrayPropertyInfo>();
        for (IEntityPropertyInfo property : getProperties()) {
          if (property instanceof StandInPropertyInfo && ((StandInPropertyInfo) property).isArray()) {
            arrays.add((gw.entity.IArrayPropertyInfo) property);
          }
        }
        return arrays;
      }
    };
  }

  @Override
  public boolean isRetireable() {
    return entityClass() != null && entity.Retireable.class.isAssignableFrom(entityClass());
  }

  /** The entity interface, or else the entity class (a stand-in entity made with "new X(bundle)"), or null. */
  public Class<?> entityClass() {
    try {
      Class<?> cls = Class.forName(getName());
      return cls.isInterface() || com.elnovio.pl.system.entity.proxy.EntityBase.class.isAssignableFrom(cls) ? cls : null;
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /** The properties of the entity interface or class, in the order of its methods and constants. */
  private java.util.Set<String> propertyNames() {
    java.util.Set<String> names = new java.util.LinkedHashSet<String>();
    Class<?> cls = entityClass();
    if (cls == null) {
      return names;
    }
    for (java.lang.reflect.Method method : cls.getMethods()) {
      String name = StandInPropertyInfo.propertyName(method);
      if (name != null) {
        names.add(name);
      }
    }
    for (java.lang.reflect.Field field : cls.getFields()) {
      try {
        Object constant = field.get(null);
        if (constant instanceof Prop) {
          names.add(((Prop) constant).getName());
        } else if (constant instanceof DynProp) {
          names.add(((DynProp) constant).getPropertyName());
        }
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return names;
  }

  @Override
  public IEntityType getEffDatedBranchType() {
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }

  /** A named property of an entity type; its column has the property's name. */
  public static class Prop implements Supplier<IEntityPropertyInfo> {
    private final String _typeName;
    private final String _name;

    public Prop(String typeName, String name) {
      _typeName = typeName;
      _name = name;
    }

    public String getName() {
      return _name;
    }

    @Override
    public IEntityPropertyInfo get() {
      return StandInPropertyBase.of(named(_typeName), _name);
    }
  }

  /** The reference of an entity type that also makes entities of its subtypes. */
  public static Ref typeRef(String relativeName) {
    return new Ref(relativeName);
  }

  /** A reference to an entity type. */
  public static class Ref implements Supplier<IEntityType> {
    private final String _name;

    Ref(String name) {
      _name = name;
    }

    @Override
    public IEntityType get() {
      return named(_name);
    }

    /** A new entity in the bundle of the subtype that the typekey of the type's subtype typelist names. */
    public gw.pl.persistence.core.Bean newInstance(gw.pl.persistence.core.Bundle bundle, gw.entity.TypeKey subtype) {
      return bundle.newBeanInstance(named(subtype.getCode()));
    }
  }

  /** The type of arrays of entities of a type. */
  private static class ArrayType implements IType {
    private final StandInEntityType _component;

    ArrayType(StandInEntityType component) {
      _component = component;
    }

    public String getName() {
      return _component.getName() + "[]";
    }

    public String getRelativeName() {
      return _component.getRelativeName() + "[]";
    }

    public IType getSupertype() {
      return null;
    }

    @Override
    public boolean isArray() {
      return true;
    }

    @Override
    public IType getComponentType() {
      return _component;
    }

    @Override
    public boolean isAssignableFrom(IType type) {
      return type instanceof ArrayType && _component.isAssignableFrom(((ArrayType) type)._component);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ArrayType && ((ArrayType) o)._component == _component;
    }

    @Override
    public int hashCode() {
      return _component.hashCode() + 1;
    }
  }

  /** A built-in column that every entity of a kind has, such as ID. */
  public static class DynProp {
    private final String _columnName;

    public DynProp(String columnName) {
      _columnName = columnName;
    }

    public String getColumnName() {
      return _columnName;
    }

    public String getPropertyName() {
      return _columnName;
    }

    /** The property of the column on the type. */
    public IEntityPropertyInfo get(IEntityType type) {
      return new Prop(type.getRelativeName(), _columnName).get();
    }
  }
}
