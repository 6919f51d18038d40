/*
 * Makes beans in a bundle look already loaded from storage, and checks what a bundle holds.
 * setAsRead commits a bean's versions, together with those of its owned array children.
 * setAsReadWithId rekeys first, marks the bean read, takes it off the to-be-inserted list and
 * stores it in the mock entity source when one is registered. addWithId and addForDelete build
 * beans with chosen IDs on top of these.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Versionable;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.pl.util.StaticInt;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fest.assertions.Assertions;

public class TestBundleUtil {
  public static void setAsRead(Bean bean) {
    InternalMethods.asBeanInternal(bean).commitAllVersionsAndPushNewVersion();
    List<IArrayPropertyInfo> ownedArrays =
        bean.getIntrinsicType().getTypeInfo_Entity().getCachedOwnedArraysInDMFile();
    // Recursion covers every bean reachable through owned arrays, so a whole owned tree is marked
    // read in one call.
    for (IArrayPropertyInfo arrayType : ownedArrays) {
      Bean[] arrayValues = (Bean[]) bean.getFieldValue(arrayType);
      for (Bean arrayValue : arrayValues) {
        setAsRead(arrayValue);
      }
    }
  }

  /**
   * Explicitly add a bean to the entity source with a given ID.
   *
   * @param bean the bean to add
   * @param id   the id to use
   */
  public static void setAsReadWithId(KeyableBean bean, long id) {
    // The check passes on null and fails with the message, so IDs of zero or below are rejected.
    Assert.check(id > 0 ? null : "Must be a non-temporary id (>0)");

    // Rekeying first means bean.getID() below already returns the new ID when the bean is taken
    // off the insert list and added to the mock.
    rekey(bean, id);
    setAsRead(bean);

    final EntityBundleImpl bundle = ((EntityBundleImpl) bean.getBundle());
    bundle.removeFromToBeInsertedList(bean.getID());

    CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
    // Without common dependencies, or with a non-mock entity source, the bean is only marked read
    // in its bundle.
    if (commonDependencies != null) {
      EntitySource entitySource = commonDependencies.getEntitySource();
      if (entitySource instanceof EntitySourceMock) {
        EntitySourceMock mock = (EntitySourceMock) entitySource;
        mock.addBean(bean);
      }
    }
  }

  /**
   * Explicitly add a bean to the entity source with a given ID and evict the delta tracking information.
   *
   * @param bean the bean to add
   * @param id   the id to use
   */
  public static void setAsReadWithIdAndEvictDeltas(KeyableBean bean, long id) {
    setAsReadWithId(bean, id);
    ((EntityBundleImpl) bean.getBundle()).evictFromDeltas(bean.getID());
  }

  public static void rekey(KeyableBean bean, long newValue) {
    final Key oldId = bean.getID();
    final EntityBundleImpl bundle = ((EntityBundleImpl) bean.getBundle());
    // Only the numeric value changes; a bean of type T rekeyed to 42 gets Key(T, 42).
    final Key newId = new Key(oldId.getType(), newValue);
    bundle.rekey(new Rekey(oldId, newId).toArray());
  }

  public static KeyableBean addWithId(Bundle bundle, IEntityType type, long id) {
    final KeyableBean bean = (KeyableBean) bundle.newBeanInstance(type);

    // Non-negative IDs get bean version 0 when versionable and go through setAsReadWithId.
    // Negative IDs are only rekeyed and marked read, and never reach the entity source.
    if (id >= 0) {
      if (bean instanceof Versionable) {
        InternalMethods.asVersionableInternal((Versionable) bean).setBeanVersion(StaticInt.get(0));
      }
      setAsReadWithId(bean, id);
    } else {
      rekey(bean, id);
      setAsRead(bean);
    }
    return bean;
  }

  public static KeyableBean addForDelete(Bundle bundle, IEntityType beanType, long id) {
    Assert.check(id > 0 ? null : "Must be a non-temporary id (>0)");

    final KeyableBean bean = addWithId(bundle, beanType, id);
    bundle.delete(bean);
    return bean;
  }

  public static void assertNumBeansForInsert(int n, Bundle bundle) {
    assertNumBeans(n, bundle.getInsertedBeans());
  }

  public static void assertNumBeansForUpdate(int n, Bundle bundle) {
    assertNumBeans(n, bundle.getUpdatedBeans());
  }

  public static void assertNumBeansForRead(int n, Bundle bundle) {
    assertNumBeans(n, InternalMethods.asBundleInternal(bundle).getReadBeans());
  }

  public static void assertNumBeansForRemove(int n, Bundle bundle) {
    assertNumBeans(n, bundle.getRemovedBeans());
  }

  public static Set getAllBeansOfTypeInBundle(Bundle bundle, IEntityType type)
  {
    Set<KeyableBean> beans = new HashSet<KeyableBean>();
    // A set merges read, updated and inserted beans, so a bean in several collections appears
    // once; removed beans are left out.
    addBeansOfType( beans, InternalMethods.asBundleInternal(bundle).getReadBeans(), type);
    addBeansOfType( beans, bundle.getUpdatedBeans(), type);
    addBeansOfType( beans, bundle.getInsertedBeans(), type);
    return beans;
  }

  public static void assertModifiedBeans(Bundle bundle,
                                         KeyableBean... expected) {

    // containsOnly ignores order but fails on any missing or extra bean.
    Assertions.assertThat((Collection) InternalMethods.asBundleInternal(bundle).getModifiedBeans())
        .as("Bundle does not contain expected modified beans")
        .containsOnly(expected);
  }

  private static void assertNumBeans(int expected, Collection beans) {
    // A negative expected count fails before the size is checked.
    Assertions.assertThat(expected).isGreaterThanOrEqualTo(0);
    Assertions.assertThat(beans).hasSize(expected);
  }

  private static void addBeansOfType( Set<KeyableBean> set, Collection<KeyableBean> beans, IEntityType type )
  {
     for ( KeyableBean bean : beans)
    {
       // Assignability also matches subtypes of the given type.
       if ( TypeUtil.isNominallyOrStructurallyAssignable( type, bean.getIntrinsicType() ) ) {
         set.add(bean);
       }
    }
  }
}
