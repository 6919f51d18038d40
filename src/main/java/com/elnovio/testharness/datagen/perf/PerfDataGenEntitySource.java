/*
 * Entity source that answers loads from registered per-type bean providers first and falls back to
 * the inherited loading otherwise. Store and getBeansOfType go to the backing source set through
 * setBackingEntitySource. Until that setter is called, the backing source is null and those two
 * methods throw NullPointerException. Providers are typically registered for user and group keys,
 * which are served from an in-memory repository.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.entity.EntitySource;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PerfDataGenEntitySource extends EntitySourceWrapper {

    private PerfDataGenBackingEntitySource _backingEntitySource;
    /**
     * Loaders are consulted in registration order, and the first one whose type matches a key
     * wins.
     */
    private final List<TypedBeanLoader> _beanLoaders = new ArrayList<TypedBeanLoader>();

    private static class TypedBeanLoader {
        private final IEntityType _type;
        private final PerfRepositoryBeanProvider _beanProvider;

        public TypedBeanLoader(IEntityType type, PerfRepositoryBeanProvider beanProvider) {
            _type = type;
            _beanProvider = beanProvider;
        }

        public boolean appliesTo(Key id) {
            // A match means the registered type is nominally or structurally assignable from the
            // key's type, so a loader registered for a supertype also claims keys of its subtypes.
            return TypeUtil.isNominallyOrStructurallyAssignable(_type, id.getType());
        }

        public KeyableBean load(Key id) {
            return _beanProvider.get(id);
        }
    }

    public void registerBeanProviderForType(IEntityType type, PerfRepositoryBeanProvider beanProvider) {
        _beanLoaders.add(new TypedBeanLoader(type, beanProvider));
    }

    public void setBackingEntitySource(PerfDataGenBackingEntitySource backingEntitySource) {
        _backingEntitySource = backingEntitySource;
    }

    protected EntitySource getEntitySource() {
        // Returns whatever backing source was last set, or null before the setter is called.
        return _backingEntitySource;
    }

    public void store(Bundle bundle) {
        _backingEntitySource.store(bundle);
    }

    public List getBeansOfType(IEntityType type) {
        return _backingEntitySource.getBeansOfType(type);
    }

    public KeyableBean loadBean(Key id) {
        KeyableBean bean = fromBeanLoader(id);
        // A null from the matching loader is treated like no loader at all, so the inherited load
        // is tried.
        return bean == null ? super.loadBean(id) : bean;
    }

    /**
     * Keys served by a loader are returned first, followed by the inherited results for the rest.
     * For example, ids [u1, p1, u2] with a user loader give [u1, u2, p1], so results do not keep
     * input order.
     */
    public List loadBeans(Collection ids) {
        List<KeyableBean> beans = new ArrayList<KeyableBean>();
        List<Key> idsToLoad = new ArrayList<Key>();
        for (Object id : ids) {
            Key key = (Key) id;
            KeyableBean bean = fromBeanLoader(key);
            if (bean != null) {
                beans.add(bean);
            } else {
                idsToLoad.add(key);
            }
        }
        // The inherited batch load is skipped entirely when every key was served by a loader.
        if (!idsToLoad.isEmpty()) {
            beans.addAll(super.loadBeans(idsToLoad));
        }
        return beans;
    }

    private KeyableBean fromBeanLoader(Key id) {
        KeyableBean bean = null;
        for (TypedBeanLoader beanLoader : _beanLoaders) {
            if (beanLoader.appliesTo(id)) {
                // Stops at the first applicable loader even if it returns null; later loaders are
                // not tried.
                bean = beanLoader.load(id);
                break;
            }
        }
        return bean;
    }
}
