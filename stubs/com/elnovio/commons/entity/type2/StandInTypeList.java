// Stand-in for the platform's typelists: the typelist of a typekey class. Its typekeys are the class's TC_ constants
// (a typekey, or a supplier of one), in the order the class declares them.
package com.elnovio.commons.entity.type2;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class StandInTypeList<K extends TypeKey> implements ITypeList {
  private static final Map<Class<?>, StandInTypeList<?>> LISTS = new ConcurrentHashMap<Class<?>, StandInTypeList<?>>();

  private final Class<K> _class;

  private StandInTypeList(Class<K> cls) {
    _class = cls;
  }

  @SuppressWarnings("unchecked")
  public static <K extends TypeKey> StandInTypeList<K> of(Class<K> cls) {
    return (StandInTypeList<K>) LISTS.computeIfAbsent(cls, c -> new StandInTypeList<K>(cls));
  }

  public static <K extends TypeKey> Supplier<StandInTypeList<K>> ref(Class<K> cls) {
    return () -> of(cls);
  }

  public List<K> getTypeKeys() {
    return getTypeKeys(false);
  }

  public List<K> getTypeKeys(boolean includeRetired) {
    List<K> keys = new ArrayList<K>();
    for (Field field : _class.getFields()) {
      if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("TC_")) {
        try {
          Object value = field.get(null);
          if (value instanceof Supplier && !_class.isInstance(value)) {
            value = ((Supplier<?>) value).get();
          }
          K key = _class.cast(value);
          if (key != null && (includeRetired || !key.isRetired()) && !keys.contains(key)) {
            keys.add(key);
          }
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return keys;
  }

  public K getTypeKey(String code) {
    for (K key : getTypeKeys(true)) {
      if (key.getCode().equals(code)) {
        return key;
      }
    }
    return null;
  }

  public String getName() {
    return "typekey." + getRelativeName();
  }

  public String getRelativeName() {
    return _class.getSimpleName();
  }

  public IType getSupertype() {
    return null;
  }

  @Override
  public boolean isAssignableFrom(IType type) {
    return type == this;
  }

  @Override
  public String toString() {
    return getName();
  }
}
