// Stand-in for the platform's generated entity classes: an entity made with "new X(bundle)" keeps its fields in an
// EntityRow, as the entity proxies do, and is a new entity of that bundle. An entity read or loaded into a bundle is
// an instance of its class over the row it was read from (adopt).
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

import entity.KeyableBean;

import java.util.List;

public abstract class EntityBase implements InternalMethods.KeyableBeanInternal {
  /** The state the next entity made on this thread takes instead of a new row (see adopt). */
  private static final ThreadLocal<BeanProxy> ADOPTED = new ThreadLocal<BeanProxy>();

  private final BeanProxy _state;

  protected EntityBase(IEntityType type, Bundle bundle) {
    BeanProxy adopted = ADOPTED.get();
    if (adopted != null) {
      ADOPTED.remove();
      _state = adopted;
      return;
    }
    EntityBundleImpl entityBundle = (EntityBundleImpl) bundle;
    _state = new BeanProxy(entityBundle.newRow(type), entityBundle);
    entityBundle.insert(this);
  }

  /** An instance of the entity class over the given state, made through its constructor (Bundle). */
  static KeyableBean adopt(Class<?> entityClass, BeanProxy state) {
    ADOPTED.set(state);
    try {
      return (KeyableBean) entityClass.getConstructor(Bundle.class).newInstance(state.getBundle());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make a " + entityClass.getName(), e);
    } finally {
      ADOPTED.remove();
    }
  }

  BeanProxy getState() {
    return _state;
  }

  protected Object get(String name) {
    return _state.getFieldValue(this, name, null);
  }

  protected void set(String name, Object value) {
    _state.setFieldValue(this, name, value);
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
    _state.setFieldValue(this, property.getName(), value);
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
    _state.addArrayElement(this, property.getName(), element);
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
