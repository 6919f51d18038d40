// Stand-in for the platform's generated entity classes: an entity made with "new X(bundle)" keeps its fields in an
// EntityRow, as the entity proxies do, and is a new entity of that bundle.
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.List;

public abstract class EntityBase implements InternalMethods.KeyableBeanInternal {
  private final BeanProxy _state;

  protected EntityBase(IEntityType type, Bundle bundle) {
    EntityBundleImpl entityBundle = (EntityBundleImpl) bundle;
    _state = new BeanProxy(entityBundle.newRow(type), entityBundle);
    entityBundle.insert(this);
  }

  BeanProxy getState() {
    return _state;
  }

  protected Object get(String name) {
    return _state.getFieldValue(this, name, null);
  }

  protected void set(String name, Object value) {
    _state.setFieldValue(name, value);
  }

  public Key getID() {
    return _state.getID();
  }

  public String getPublicID() {
    return (String) get("PublicID");
  }

  public boolean isNew() {
    return _state.getBundle() != null && _state.getBundle().getInsertedBeans().contains(this);
  }

  public IEntityType getIntrinsicType() {
    return _state.getRow().getType();
  }

  public Bundle getBundle() {
    return _state.getBundle();
  }

  public Object getFieldValue(IPropertyInfo property) {
    return get(property.getName());
  }

  public void setFieldValue(IPropertyInfo property, Object value) {
    set(property.getName(), value);
  }

  public Object getRawFieldValue(IEntityPropertyInfo property) {
    return _state.getRawFieldValue(property.getName());
  }

  public List<IEntityPropertyInfo> getChangedProperties() {
    return _state.getChangedProperties();
  }

  public EntityRow getDataObject() {
    return _state.getRow();
  }

  public void refreshDataObject(EntityRow row) {
    _state.getRow().setValues(row.getValues());
    _state.getChangedNames().clear();
  }

  public void commitAllVersionsAndPushNewVersion() {
    _state.getChangedNames().clear();
  }

  public void addArrayElement(IArrayPropertyInfo property, Bean element) {
    throw new UnsupportedOperationException("arrays of " + getIntrinsicType());
  }

  @Override
  public boolean equals(Object o) {
    return o == this || (getID() != null && o instanceof entity.KeyableBean && getID().equals(((entity.KeyableBean) o).getID()));
  }

  @Override
  public int hashCode() {
    return getID() == null ? System.identityHashCode(this) : getID().hashCode();
  }

  @Override
  public String toString() {
    return getIntrinsicType().getRelativeName() + "(" + getID() + ")";
  }
}
