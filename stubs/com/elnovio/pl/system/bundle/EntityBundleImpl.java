// Stand-in for the platform's bundle: the entities created in or loaded into one unit of work. A new entity is a
// proxy of its entity interface (BeanProxy) with a temporary key; an entity loaded through the bundle is a writable
// copy of the stored one. Committing hands the bundle to the transaction manager, whose bundle writer gives the new
// entities their keys and writes the changes.
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EntityBundleImpl implements InternalMethods.BundleInternal {
  private static final AtomicLong TEMPORARY_IDS = new AtomicLong();

  private final List<KeyableBean> _beans = new ArrayList<KeyableBean>();
  private final List<KeyableBean> _inserted = new ArrayList<KeyableBean>();
  private final List<KeyableBean> _removed = new ArrayList<KeyableBean>();
  private final CommitOptions _commitOptions = new CommitOptions();
  private final EntitySource _backingEntitySource;

  public EntityBundleImpl() {
    this(null);
  }

  /** A bundle that loads stored entities from the given source instead of the database's. */
  public EntityBundleImpl(EntitySource backingEntitySource) {
    _backingEntitySource = backingEntitySource;
  }

  /** The entity of the key in this bundle, or else the stored one, added to this bundle; null if there is none. */
  public KeyableBean loadBean(Key id) {
    KeyableBean bean = find(id);
    if (bean != null) {
      return bean;
    }
    EntitySource source = getBackingEntitySource();
    KeyableBean stored = source == null ? null : source.loadBean(id);
    return stored == null ? null : add(stored);
  }

  public List loadBeans(Collection ids) {
    List<KeyableBean> beans = new ArrayList<KeyableBean>();
    for (Object id : ids) {
      KeyableBean bean = loadBean((Key) id);
      if (bean != null) {
        beans.add(bean);
      }
    }
    return beans;
  }

  /** Reads the stored values into the given entities again; returns those that are no longer stored. */
  public Collection refreshBeans(Collection beans) {
    List<KeyableBean> gone = new ArrayList<KeyableBean>();
    EntitySource source = getBackingEntitySource();
    for (Object o : beans) {
      KeyableBean bean = (KeyableBean) o;
      KeyableBean stored = source == null ? null : source.loadBean(bean.getID());
      if (stored == null) {
        gone.add(bean);
      } else {
        InternalMethods.asKeyableBeanInternal(bean).refreshDataObject(InternalMethods.asKeyableBeanInternal(stored).getDataObject().clone());
      }
    }
    return gone;
  }

  /** The entities of this bundle in the array of the entity whose key the delta key holds. */
  public List loadArray(IArrayPropertyInfo arrayInfo, ArrayDeltaKey key) {
    IEntityPropertyInfo link = InternalMethods.asIArrayPropInfoInternal(arrayInfo).getAssociatedProperty();
    List<KeyableBean> elements = new ArrayList<KeyableBean>();
    for (KeyableBean bean : _beans) {
      if (link != null && !_removed.contains(bean)
              && key.getKey().equals(InternalMethods.asBeanInternal(bean).getRawFieldValue(link))) {
        elements.add(bean);
      }
    }
    return elements;
  }

  public EntitySource getBackingEntitySource() {
    return _backingEntitySource != null ? _backingEntitySource : DatabaseDependencies.getEntitySource();
  }

  @SuppressWarnings("unchecked")
  public <T extends KeyableBean> T add(T bean) {
    if (bean.getBundle() == this) {
      return bean;
    }
    KeyableBean inBundle = find(bean.getID());
    if (inBundle != null) {
      return (T) inBundle;
    }
    BeanProxy state = BeanProxy.of(bean);
    if (state == null) {
      throw new IllegalArgumentException("Not an entity of the stand-in platform: " + bean);
    }
    KeyableBean copy = BeanProxy.newBeanInstance(state.getRow().clone(), this);
    _beans.add(copy);
    return (T) copy;
  }

  public Bean newBeanInstance(final IEntityType type, List<?> requiredValues) {
    Class<?> entityClass = BeanProxy.BEAN_MOCK_REGISTRY.containsKey(type) ? BeanProxy.BEAN_MOCK_REGISTRY.get(type) : entityClass(type);
    if (entityClass != null) {
      try {
        return (Bean) entityClass.getConstructor(gw.pl.persistence.core.Bundle.class).newInstance(this);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot make a new " + type.getName(), e);
      }
    }
    KeyableBean bean = BeanProxy.newBeanInstance(newRow(type), this);
    List<IEntityPropertyInfo> required = ((IEntityTypeInternal) type).getRequiredFields();
    for (int i = 0; i < required.size() && i < requiredValues.size(); i++) {
      bean.setFieldValue(required.get(i), requiredValues.get(i));
    }
    insert(bean);
    return bean;
  }

  /** The entity class of the type when it is a class made with "new X(bundle)", else null. */
  private static Class<?> entityClass(IEntityType type) {
    try {
      Class<?> cls = Class.forName(type.getName());
      return com.elnovio.pl.system.entity.proxy.EntityBase.class.isAssignableFrom(cls) ? cls : null;
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /** The row of a new entity of the type, with a temporary key. */
  public EntityRow newRow(IEntityType type) {
    EntityRow row = new EntityRow(type);
    row.setValue("ID", new Key(type, -TEMPORARY_IDS.incrementAndGet()));
    return row;
  }

  /** Registers a new entity of this bundle. */
  public void insert(KeyableBean bean) {
    _beans.add(bean);
    _inserted.add(bean);
  }

  public void delete(KeyableBean bean) {
    KeyableBean inBundle = add(bean);
    if (_inserted.remove(inBundle)) {
      _beans.remove(inBundle);
    } else if (!_removed.contains(inBundle)) {
      _removed.add(inBundle);
    }
  }

  /** Commits the bundle through the transaction manager. */
  public void commit() {
    try {
      ServerDependencies.getTransactionManager().commitBundle(this);
    } catch (TransactionException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public CommitOptions getCommitOptions() {
    return _commitOptions;
  }

  public Collection<KeyableBean> getInsertedBeans() {
    return new ArrayList<KeyableBean>(_inserted);
  }

  public Collection<KeyableBean> getUpdatedBeans() {
    List<KeyableBean> updated = new ArrayList<KeyableBean>();
    for (KeyableBean bean : _beans) {
      if (!_inserted.contains(bean) && !_removed.contains(bean) && isChanged(bean)) {
        updated.add(bean);
      }
    }
    return updated;
  }

  public Collection<KeyableBean> getRemovedBeans() {
    return new ArrayList<KeyableBean>(_removed);
  }

  public Collection<KeyableBean> getReadBeans() {
    List<KeyableBean> read = new ArrayList<KeyableBean>();
    for (KeyableBean bean : _beans) {
      if (!_inserted.contains(bean) && !_removed.contains(bean) && !isChanged(bean)) {
        read.add(bean);
      }
    }
    return read;
  }

  public Collection<KeyableBean> getModifiedBeans() {
    List<KeyableBean> modified = new ArrayList<KeyableBean>(_inserted);
    modified.addAll(getUpdatedBeans());
    modified.addAll(_removed);
    return modified;
  }

  public boolean hasModifiedBeans() {
    return !getModifiedBeans().isEmpty();
  }

  public Collection<KeyableBean> getBeansInBundle() {
    return Collections.unmodifiableList(new ArrayList<KeyableBean>(_beans));
  }

  public void copy(EntityBundleImpl other) {
    for (KeyableBean bean : other._beans) {
      KeyableBean copy = BeanProxy.newBeanInstance(BeanProxy.of(bean).getRow().clone(), this);
      _beans.add(copy);
      if (other._inserted.contains(bean)) {
        _inserted.add(copy);
      }
      if (other._removed.contains(bean)) {
        _removed.add(copy);
      }
    }
  }

  public void clear() {
    _beans.clear();
    _inserted.clear();
    _removed.clear();
  }

  /** The new entity of the key is no longer to be inserted: it counts as read. */
  public void removeFromToBeInsertedList(Key id) {
    _inserted.remove(find(id));
  }

  /** Forgets the changes of the entity of the key. */
  public void evictFromDeltas(Key id) {
    KeyableBean bean = find(id);
    if (bean != null) {
      BeanProxy.of(bean).getChangedNames().clear();
    }
  }

  /** Gives entities new keys; a link to one of them follows it. */
  public void rekey(Rekey[] rekeys) {
    Map<Key, Key> newKeys = new java.util.HashMap<Key, Key>();
    for (Rekey rekey : rekeys) {
      KeyableBean bean = find(rekey.getOldKey());
      if (bean != null) {
        BeanProxy.of(bean).getRow().setValue("ID", rekey.getNewKey());
        newKeys.put(rekey.getOldKey(), rekey.getNewKey());
      }
    }
    for (KeyableBean bean : _beans) {
      EntityRow row = BeanProxy.of(bean).getRow();
      for (Map.Entry<String, Object> field : row.getValues().entrySet()) {
        if (!"ID".equals(field.getKey()) && newKeys.containsKey(field.getValue())) {
          row.setValue(field.getKey(), newKeys.get(field.getValue()));
        }
      }
    }
  }

  /** Saves the state of the bundle to roll back to. */
  public EntityBundleVersion pushVersion() {
    Map<KeyableBean, Object[]> states = new IdentityHashMap<KeyableBean, Object[]>();
    for (KeyableBean bean : _beans) {
      states.put(bean, BeanProxy.of(bean).snapshot());
    }
    return new EntityBundleVersion(new ArrayList<Object>(_beans), new ArrayList<Object>(_inserted),
            new ArrayList<Object>(_removed), states);
  }

  @SuppressWarnings("unchecked")
  public void rollbackVersion(EntityBundleVersion version) {
    restore(_beans, version.getBeans());
    restore(_inserted, version.getInserted());
    restore(_removed, version.getRemoved());
    for (Map.Entry<Object, Object[]> entry : version.getStates().entrySet()) {
      BeanProxy.of(entry.getKey()).restore(entry.getValue());
    }
  }

  private static void restore(List<KeyableBean> list, List<Object> saved) {
    list.clear();
    for (Object bean : saved) {
      list.add((KeyableBean) bean);
    }
  }

  /** After a write: the new and changed entities count as read and unchanged; the removed ones leave the bundle. */
  public void commitAllVersions() {
    _beans.removeAll(_removed);
    _removed.clear();
    _inserted.clear();
    for (KeyableBean bean : _beans) {
      BeanProxy.of(bean).getChangedNames().clear();
    }
  }

  private boolean isChanged(KeyableBean bean) {
    BeanProxy state = BeanProxy.of(bean);
    return state != null && !state.getChangedNames().isEmpty();
  }

  private KeyableBean find(Key id) {
    if (id == null) {
      return null;
    }
    for (KeyableBean bean : _beans) {
      if (id.equals(bean.getID())) {
        return bean;
      }
    }
    return null;
  }

  /** New, removed, changed or read: the state of the entity of the key in this bundle (null if it is not in it). */
  public com.elnovio.commons.entity.BeanStatus getStatusInBundle(Key id) {
    KeyableBean bean = find(id);
    if (bean == null) {
      return null;
    }
    if (_inserted.contains(bean)) {
      return com.elnovio.commons.entity.BeanStatus.INSERT;
    }
    if (_removed.contains(bean)) {
      return com.elnovio.commons.entity.BeanStatus.DELETE;
    }
    return getUpdatedBeans().contains(bean) ? com.elnovio.commons.entity.BeanStatus.UPDATE : com.elnovio.commons.entity.BeanStatus.READ;
  }
}
