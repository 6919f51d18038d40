// Stand-in for the platform's row of an entity: the values of its fields by property name.
package com.elnovio.pl.system.entity.proxy;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityRow implements Cloneable {
  private final IEntityType _type;
  private final Map<String, Object> _values = new LinkedHashMap<String, Object>();
  private boolean _immutable;

  public EntityRow(IEntityType type) {
    _type = type;
  }

  public IEntityType getType() {
    return _type;
  }

  public Object getValue(String name) {
    return _values.get(name);
  }

  public void setValue(String name, Object value) {
    if (_immutable) {
      throw new IllegalStateException("The row of " + _type.getRelativeName() + " is read only");
    }
    _values.put(name, value);
  }

  /** Sets the value of the property's column. */
  public void setColumnValue(gw.entity.IEntityPropertyInfo property, Object value) {
    setValue(property.getName(), value);
  }

  public Map<String, Object> getValues() {
    return new LinkedHashMap<String, Object>(_values);
  }

  /** Replaces all values by those of the other row. */
  public void setValues(Map<String, Object> values) {
    _values.clear();
    _values.putAll(values);
  }

  /** A mutable copy in which a linked entity is held by its key, as a stored row holds it. */
  @Override
  public EntityRow clone() {
    EntityRow row = new EntityRow(_type);
    for (Map.Entry<String, Object> entry : _values.entrySet()) {
      row._values.put(entry.getKey(), toStored(entry.getValue()));
    }
    return row;
  }

  private static Object toStored(Object value) {
    if (value instanceof KeyableBean) {
      return ((KeyableBean) value).getID();
    }
    if (value instanceof List) {
      List<Object> stored = new ArrayList<Object>();
      for (Object element : (List<?>) value) {
        stored.add(toStored(element));
      }
      return stored;
    }
    return value;
  }

  public void makeImmutable() {
    _immutable = true;
  }

  public boolean isImmutable() {
    return _immutable;
  }

  @Override
  public String toString() {
    return _type.getRelativeName() + _values;
  }
}
