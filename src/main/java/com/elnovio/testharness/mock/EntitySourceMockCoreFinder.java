/*
 * Answers core finder lookups from the in-memory EntitySourceMock registered as the database
 * entity source, instead of running queries. init registers the finder with PLDependencies, and
 * each lookup fetches the source anew through getEntitySourceMock, so that source must be
 * registered before any lookup. Lookups by type, by public IDs and by ID drop beans whose retired
 * flag is true through filterRetired, while baseFindPublicIdKeys does not.
 */
package com.elnovio.testharness.mock;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.query.CoreFinder;

import entity.KeyableBean;
import entity.Retireable;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Implementation of a CoreFinder that delegates to a EntitySourceMock cache, to fetch beans from
 * memory instead of through a query.
 */
public class EntitySourceMockCoreFinder implements CoreFinder<KeyableBean> {

  private EntitySourceMockCoreFinder() {
  }

  public static EntitySourceMockCoreFinder init() {
    EntitySourceMockCoreFinder finder = new EntitySourceMockCoreFinder();
    PLDependencies.setCoreFinder(finder); // Tell PL to use us as the core finder.
    return finder;
  }

  @Override
  public IQueryBeanResult baseGetAllInstances(IEntityType type) {
    // These are the stored bean copies themselves, not clones, wrapped in a list processor once
    // the retired ones are removed.
    final Collection unfilteredBeans = getEntitySourceMock().getAllBeansByType(type);
    final ArrayList filteredBeans = new ArrayList();
    for (final Object unfilteredBean : unfilteredBeans) {
      KeyableBean bean = (KeyableBean) unfilteredBean;
      bean = filterRetired(bean);
      if (bean != null) {
        filteredBeans.add(bean);
      }
    }
    return (IQueryBeanResult) new ListQueryProcessor(filteredBeans, type);
  }

  public ImmutableSet<KeyableBean> baseFindByPublicIds(IEntityType type, Set<String> publicIds) {
    ImmutableSet.Builder<KeyableBean> result = ImmutableSet.builder();
    // Unknown public IDs and retired beans are skipped, so the set may hold fewer beans than the
    // IDs given.
    for (String publicId : publicIds) {
      KeyableBean bean = getEntitySourceMock().loadBean(type, publicId);
      final KeyableBean filteredBean = filterRetired(bean);
      if (filteredBean != null) {
        result.add(filteredBean);
      }
    }
    return result.build();
  }

  public KeyableBean baseFindByPublicIdByPassingCache(IEntityType type, String publicId) {
    // Delegates to the plain public-ID lookup, so the result is the same as baseFindByPublicId
    // gives.
    return baseFindByPublicId(type, publicId);
  }

  /**
   * Returns one public-ID/ID pair per bean found, in input order; retired beans are included and
   * unknown IDs are skipped.
   */
  public List baseFindPublicIdKeys(IEntityType clazz, String[] publicIds) {
    List<PublicIdFinder.PublicIdKey> beans = new ArrayList<PublicIdFinder.PublicIdKey>();
    for (String publicId : publicIds) {
      KeyableBean bean = getEntitySourceMock().loadBean(clazz, publicId);
      if (bean != null) {
        beans.add(new PublicIdFinder.PublicIdKey(publicId, bean.getID()));
      }
    }
    return beans;
  }

  public KeyableBean baseFindById(Key id, IEntityPropertyInfo column) {
    KeyableBean bean = getEntitySourceMock().loadBean(id);
    return filterRetired(bean);
  }

  /**
   * Returns null for a null or retired bean, and otherwise returns the bean unchanged.
   */
  private KeyableBean filterRetired(KeyableBean bean) {
    if (bean == null) {
      return null;
    }

    if (bean instanceof Retireable) {
      final Boolean retired = ((Retireable) bean).isRetired();
      if (Boolean.TRUE.equals(retired)) {
        // retired beans are not returned
        return null;
      }
    }
    return bean;
  }

  /**
   * Throws ClassCastException if the registered entity source is not an EntitySourceMock.
   */
  private static EntitySourceMock getEntitySourceMock() {
    return (EntitySourceMock) DatabaseDependencies.getEntitySource();
  }

}
