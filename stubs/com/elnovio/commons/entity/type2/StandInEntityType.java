// Stand-in for the platform's generated entity types: a named type with no properties.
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

  @Override
  public ITypeInfo getTypeInfo() {
    return null;
  }

  @Override
  public boolean isAssignableFrom(IType type) {
    return type == this;
  }

  @Override
  public Iterator<IEntityPropertyInfo> getEntityProperties() {
    return Collections.emptyIterator();
  }

  @Override
  public IEntityType getSupertype_Entity() {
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

  /** A stand-in type has no properties to look up. */
  @Override
  public gw.entity.IEntityTypeInfo getTypeInfo_Entity() {
    return name -> null;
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
      return new StandInPropertyInfo(named(_typeName), _name);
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
