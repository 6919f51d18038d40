/*
 * Holds beans in memory and answers entity-source reads from them. updateBean clones each keyable
 * bean and indexes the clone by ID, by type and public ID, by each foreign key it holds, and under
 * its type and every supertype, while loadBean and the array loaders hand back fresh read-only
 * clones. Non-keyable beans go only into a list and the type index. loadBeans instead builds a
 * query and runs it through the registered query helper. Unique-index checks run on each store
 * only after setEnforceUniqueIndexes(true), and clear empties every index along with the
 * default-data singleton.
 */
package com.elnovio.testharness.mock;

import com.google.common.collect.Maps;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exim.PublicIdCacheKey;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.datagen.DefaultData;

import entity.KeyableBean;
import entity.Retireable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ObjectUtils;

/**
 * Non - SQL implementation of an entity source. This is used for testing persistence logic.
 */
public class EntitySourceMock implements EntitySource {

  /**
   * Stored bean clones by ID.
   */
  private final Map<Key, KeyableBean> _beansById;
  /**
   * Keyed by the bean's intrinsic type plus its public ID, as built by getKey in updateBean.
   */
  private final Map<PublicIdCacheKey, KeyableBean> _beansByPublicId;
  /**
   * Maps a referenced key, together with the link field holding it, to the stored clone holding
   * that key; filled in updateBean and pruned by scanning values in removeBean.
   */
  private final Map<FieldPointer, KeyableBean> _beansByFKFieldPtr;

  /**
   * Beans without an ID; one is appended on each updateBean, so storing the same bean twice leaves
   * two entries.
   */
  private final List<Bean> _nonKeyableBeans;

  /**
   * This maps from an entity type to all instances of beans with that type.
   */
  private final Map<IEntityType, Set<Bean>> _beansByTypeCache;

  /**
   * When true, updateBean checks each incoming bean against the unique indexes of stored beans
   * before storing it.
   */
  private boolean _enforceUniqueness;

  /**
   * Concurrent maps and key sets let tests read and write from several threads; their iterators
   * are weakly consistent rather than failing on change. Uniqueness checks start off.
   */
  public EntitySourceMock() {
    _beansById = new ConcurrentHashMap<Key, KeyableBean>();
    _beansByPublicId = new ConcurrentHashMap<PublicIdCacheKey, KeyableBean>();
    _beansByFKFieldPtr = new ConcurrentHashMap<FieldPointer, KeyableBean>();
    _nonKeyableBeans = Collections.synchronizedList(new ArrayList<Bean>());
    _beansByTypeCache = new ConcurrentHashMap<IEntityType, Set<Bean>>();
    setEnforceUniqueIndexes(false);
  }

  @Override
  public KeyableBean loadBean(Key id) {
    // Returns a fresh read-only clone, or null for an unknown ID through cloneBean's null check,
    // so callers never hold the stored copy.
    KeyableBean bean = _beansById.get(id);
    return cloneBean(bean);
  }

  /**
   * Looks up the same type-and-public-ID key that updateBean builds from the bean's intrinsic
   * type; an unknown key yields null.
   */
  public KeyableBean loadBean(IEntityType type, String publicId) {
    PublicIdCacheKey key = getKey(type, publicId);
    KeyableBean bean = _beansByPublicId.get(key);
    return cloneBean(bean);
  }

  @Override
  public List loadBeans(Collection ids) {
    final ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_BEANS_TAG);

    ArgCheck.nonNull(ids, "ids");
    // An empty collection returns the shared immutable empty list before any type work, since the
    // loop below needs at least one key to set rootType.
    if (ids.size() == 0) {
      return Collections.EMPTY_LIST;
    }

    // Find a type common to all the ids, then query for them by ID.
    IEntityType rootType = null;
    // Widens to a common type: for ids of types Sub then Base, Base is not assignable to Sub, so
    // if both share a root type rootType becomes that root; keys with different roots throw.
    for (final Object id1 : ids) {
      final Key key = (Key) id1;
      if (rootType == null) {
        rootType = key.getType();
      } else if (rootType != key.getType() &&
        !TypeUtil.isNominallyOrStructurallyAssignable(rootType, key.getType())) {
        if (key.getRootType() == rootType.getRootType()) {
          rootType = key.getRootType();
        } else {
          throw new IllegalArgumentException("Cannot find common type between types " + rootType +
            " and " + key.getType());
        }
      }
    }
    frame.setPropertyValue("BeanName", rootType.getRelativeName());

    // Restricts the ID property to an IN list of every requested key, so a single query fetches
    // all of them.
    Query q = new QueryImpl(rootType);
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(
      InternalMethods.asIEntityTypeInternal(q.getQueryType()).getIDProperty(),
      ids.toArray(new Key[ids.size()]));
    // Retired beans are included here, unlike the core finder's lookups.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    List<KeyableBean> retList = executeQueryAndReturnBeans(q);
    Profiler.pop(frame);
    // Beans from the query are cloned again, so each call hands out its own copies.
    return cloneBeans(retList);
  }

  /**
   * Reloads each given bean's data from a clone of its stored row and returns the beans that are
   * no longer stored or whose stored copy is retired; these count as deleted. With none, the
   * shared empty list is returned.
   */
  public Collection refreshBeans(Collection beans) {
    List<KeyableBean> deletedBeans = new ArrayList<KeyableBean>();

    for (final Object untypedBean : beans) {
      final KeyableBean bean = (KeyableBean) untypedBean;
      final KeyableBean cachedBean = _beansById.get(bean.getID());
      if (cachedBean == null) {
        deletedBeans.add(bean);
      } else {
        // Cloning the row keeps the stored bean's data separate from the refreshed caller bean.
        final EntityRow cachedRow = InternalMethods.asKeyableBeanInternal(cachedBean).getDataObject();
        InternalMethods.asKeyableBeanInternal(bean).refreshDataObject(cachedRow.clone());

        if (cachedBean.getIntrinsicType().isRetireable() && ((Retireable) cachedBean).isRetired()) {
          deletedBeans.add(bean);
        }
      }
    }

    return !deletedBeans.isEmpty() ? deletedBeans : Collections.EMPTY_LIST;
  }

  /**
   * Finds array members by scanning every stored bean of the array's component type and keeping
   * those whose link field holds id and that are not retired; the cost grows with the number of
   * beans of that type.
   */
  public List loadVirtualArray(Key id, IArrayPropertyInfo arrayName) {
    ILinkPropInfoInternal internal = InternalMethods.asIEntityPropInfoInternal(InternalMethods.asIArrayPropInfoInternal(arrayName).getAssociatedProperty()).asLink();
    final Collection beansByType = getAllBeansByType(InternalMethods.asIArrayPropInfoInternal(arrayName).getComponentEntityType());
    final List<KeyableBean> retList = new ArrayList<KeyableBean>();

    for (final Object untypedBean : beansByType) {
      KeyableBean bean = (KeyableBean) untypedBean;
      // Raw value of the foreign-key field the array is built on, compared with the parent key.
      Key value = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(internal);
      if (id.equals(value)) {
        if (!(bean instanceof Retireable) || !((Retireable) bean).isRetired()) { //remove retired beans
          retList.add(bean);
        }
      }
    }
    return cloneBeans(retList);
  }

  @Override
  public Set<Key> loadEffDatedArrayIds(EffDatedKey key, IArrayPropertyInfo arrayInfo) {
    // Effective-dated loads are not supported by this source, and all four such methods throw.
    throw new UnsupportedOperationException("loadEffDatedArrayIds not implemented on EntitySourceMock");
  }

  @Override
  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayInfo) {
    throw new UnsupportedOperationException("loadEffDatedArrayIds not implemented on EntitySourceMock");
  }

  @Override
  public Set<Key> loadEffDatedIds(EffDatedKey key) {
    throw new UnsupportedOperationException("loadEffDatedArrayIds not implemented on EntitySourceMock");
  }

  @Override
  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys) {
    throw new UnsupportedOperationException("loadEffDatedIds not implemented on EntitySourceMock");
  }

  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo fieldData) {
    // IDs come from the same scan as loadVirtualArray, so retired members are left out.
    List list = loadVirtualArray(id, fieldData);
    return KeyUtil.getIds(list);
  }

  public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo arrayInfo) {
    Map<Key, Set<Key>> result = Maps.newHashMap();
    // One scan per parent key; each key maps to its own set, which is empty when no member points
    // at it.
    for (Key id : ids) {
      result.put(id, loadArrayIds(id, arrayInfo));
    }

    return result;
  }

  /**
   * Same as updateBean, so adding a bean that already has an entry replaces that entry.
   */
  public void addBean(KeyableBean bean) {
    updateBean(bean);
  }

  public void updateBean(Bean bean) {
    // Runs before anything is stored, so a violation leaves every index unchanged.
    if (getEnforceUniqueIndexes()) {
      checkForUniqueness(bean);
    }

    if (bean instanceof KeyableBean) {
      KeyableBean keyableBean = (KeyableBean) bean;

      // Stores an immutable clone so later changes to the caller's bean don't reach the stored
      // state.
      KeyableBean clonedBean = cloneBean(keyableBean);

      // Register the clone under its type and every supertype.
      putBeanInTypeCache(clonedBean);

      _beansById.put(clonedBean.getID(), clonedBean);

      PublicIdCacheKey key = getKey(clonedBean.getIntrinsicType(), clonedBean.getPublicID());
      _beansByPublicId.put(key, clonedBean);

      // Index the clone by each foreign key it holds.
      Iterator<IEntityPropInfoInternal> iterator =
          InternalMethods.asIEntityTypeInternal(keyableBean.getIntrinsicType()).getDMFileProperties();
      while (iterator.hasNext()) {
        IEntityPropInfoInternal field = iterator.next();
        // Non-virtual links and edge links are indexed; null link values are skipped.
        if (field.isLink() &&
            (!field.asLink().isVirtual() || field.asLink().isEdgeLink())) {
          Key id = (Key) InternalMethods.asKeyableBeanInternal(keyableBean).getRawFieldValue(field);
          if (id != null) {
            _beansByFKFieldPtr.put(new FieldPointer(id, field), clonedBean);
          }
        }
      }
    } else {
      _nonKeyableBeans.add(bean);
      putBeanInTypeCache(bean);
    }
  }

  /**
   * Compares the bean with each stored bean sharing its root type, skipping one with the same ID
   * so that re-storing a bean does not clash with its older copy.
   */
  private void checkForUniqueness(Bean bean) {
    if (bean == null) {
      return;
    }
    // putBeanInTypeCache files each bean under every supertype, so the root type's set holds the
    // whole hierarchy.
    Set<Bean> beansOfType = _beansByTypeCache.get(bean.getIntrinsicType().getRootType());
    if (beansOfType == null) {
      return;
    }
    for (final Bean existingBean : beansOfType) {
      if (!(bean instanceof KeyableBean) || !(((KeyableBean) bean).getID().equals(((KeyableBean) existingBean).getID()))) {
        IEntityType type = bean.getIntrinsicType();
        // Walks the bean's type and each supertype, checking the unique indexes of every level the
        // existing bean is assignable to.
        while (type != null) {
          if (TypeUtil.isNominallyOrStructurallyAssignable(type, existingBean.getIntrinsicType())) {
            Collection<Index> indexCollection = TableMetadata.getTableMetadata(type).getIndexes();
            for (final Index index : indexCollection) {
              if (index.isUnique()) {
                ensureIsUnique(index, type, bean, existingBean);
              }
            }
          }
          type = type.getSupertype_Entity();
        }
      }
    }
  }

  /**
   * Throws DBException only when every column of the unique index holds equal raw values in both
   * beans; the first differing column ends the check.
   */
  private void ensureIsUnique(Index indexData, IEntityType type, Bean bean, Bean existingBean) {
    List<IndexColumn> columns = indexData.getColumns();
    boolean notSame = false;
    for (final IndexColumn indexColumnData : columns) {
      IEntityPropertyInfo prop =
          (IEntityPropertyInfo) type.getTypeInfo_Entity().getProperty(indexColumnData.getName());
      // A column without a same-named property is retried without its last two letters, so column
      // PolicyID maps to property Policy.
      if (prop == null && indexColumnData.getName().toLowerCase().endsWith("id")) {
        prop = (IEntityPropertyInfo) type.getTypeInfo_Entity()
            .getProperty(indexColumnData.getName().substring(0, indexColumnData.getName().length() - 2));
      }
      // The Retired column is always read through the RetiredValue property, overriding any match
      // found above.
      if (indexColumnData.getName().equalsIgnoreCase("retired")) {
        prop = (IEntityPropertyInfo) type.getTypeInfo_Entity().getProperty("RetiredValue");
      }
      if (!ObjectUtils.equals(InternalMethods.asBeanInternal(bean).getRawFieldValue(prop),
          InternalMethods.asBeanInternal(existingBean).getRawFieldValue(prop))) {
        notSame = true;
        break;
      }
    }
    if (notSame == false) {
      throw new DBException("Unique index " + indexData.getName() + " violated");
    }
  }

  public boolean getEnforceUniqueIndexes() {
    return _enforceUniqueness;
  }

  public void setEnforceUniqueIndexes(boolean enforceUniqueness) {
    _enforceUniqueness = enforceUniqueness;
  }

  /**
   * Retireable beans are stored again through updateBean rather than deleted, so their retired
   * state stays visible to refreshBeans and the finders.
   */
  public void removeBean(KeyableBean bean) {
    if (bean instanceof Retireable) {
      // soft remove: retireable beans are kept and updated instead of removed
      updateBean(bean);
    } else {
      _beansById.remove(bean.getID());
      PublicIdCacheKey key = getKey(bean.getIntrinsicType(), bean.getPublicID());
      _beansByPublicId.remove(key);

      // The foreign-key index is keyed by the referenced key, not by the holder, so every entry
      // must be scanned to drop those whose value is this bean.
      Iterator iterator = _beansByFKFieldPtr.values().iterator();
      while (iterator.hasNext()) {
        KeyableBean kBean = (KeyableBean)iterator.next();
        if (kBean.getID().equals(bean.getID())) {
          iterator.remove();
        }
      }
      removeBeanFromTypeCache(bean);
    }
  }

  public void clear() {
    _beansByTypeCache.clear();
    _beansById.clear();
    _beansByPublicId.clear();
    _beansByFKFieldPtr.clear();
    _nonKeyableBeans.clear();
    // Also resets the default-data singleton so the next test starts from nothing.
    DefaultData.instance().clear();
  }

  public Collection getAllKeyableBeans() {
    return _beansById.values();
  }

  /**
   * Returns the live set from the cache, creating and registering an empty one for an unseen type;
   * later stores show up in it, and its beans are the stored copies, not clones.
   */
  public Collection getAllBeansByType(IEntityType objectType) {
    Set<Bean> beans = _beansByTypeCache.get(objectType);
    if (beans == null) {
      beans = ConcurrentHashMap.newKeySet();
      _beansByTypeCache.put(objectType, beans);
    }
    return beans;
  }

  private void putBeanInTypeCache(Bean bean) {
    IEntityType type = bean.getIntrinsicType();
    while (type != null) {
      Set<Bean> beansByTypeCache = _beansByTypeCache.get(type);
      if (beansByTypeCache == null) {
        beansByTypeCache = ConcurrentHashMap.newKeySet();
        _beansByTypeCache.put(type, beansByTypeCache);
      }
      // Set.add keeps an existing equal element, so removing first makes the newest clone the one
      // stored.
      beansByTypeCache.remove(bean);

      beansByTypeCache.add(bean);
      type = type.getSupertype_Entity();
    }
  }


  private void removeBeanFromTypeCache(Bean bean) {
    IEntityType type = bean.getIntrinsicType();
    while (type != null) {
      final Set beansByTypeCache = _beansByTypeCache.get(type);
      if (beansByTypeCache != null) {
        beansByTypeCache.remove(bean);
      }
      type = type.getSupertype_Entity();
    }
  }

  private List cloneBeans(List beanList) {
    List<Bean> cloneBeans = new ArrayList<Bean>();
    for (final Object untypedBean : beanList) {
      final KeyableBean bean = (KeyableBean) untypedBean;
      cloneBeans.add(cloneBean(bean));
    }
    return cloneBeans;
  }

  /**
   * Null in gives null out; otherwise the row is cloned and made immutable, so the returned proxy
   * cannot change stored data.
   */
  private KeyableBean cloneBean(KeyableBean bean) {
    if (bean == null) {
      return null;
    }

    EntityRow row = InternalMethods.asKeyableBeanInternal(bean).getDataObject();
    row = row.clone();
    row.makeImmutable();
    return (KeyableBean) BeanProxy.newBeanInstanceForRead(row);
  }

  private List executeQueryAndReturnBeans(Query q) {
    QueryHelper queryHelper = PLDependencies.getQueryHelper();

    try {
      // No ordering and offset 0; a DBException passes through unchanged, while other failures are
      // printed and wrapped with the query type.
      return queryHelper.fetchBeansDirectly(q, new OrderByColumn[0], 0, -1);
    } catch (DBException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("error trying to execute query of type " + q.getQueryType(), e);
    }
  }

  private static PublicIdCacheKey getKey(IEntityType type, String publicId) {
    return new PublicIdCacheKey(type, publicId);
  }

}
