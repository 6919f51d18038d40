/*
 * Wraps an entity bundle for performance data generation, so that each commit runs three steps in
 * a fixed order. First, the shared GenPerfData object prepares referenced entities through
 * performPreCommit. Second, the inherited commit runs, and the optional max-id store processes the
 * bundle's beans. Third, the bundle is handed to the entity source's store method.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.util.bcp.PerfDatagenMaxIdStore;

abstract public class PerfDataBundle extends EntityBundleImpl {
    private GenPerfData _perfDataBase;
    private KeyGenerator _keyGen;
    private PerfDatagenMaxIdStore _maxIdStore;

    /**
     * @param perfDataBase - modified in preCommit() to setup/populated referenced entities
     * @param keyGen-      reference for getting new id instances.  
     */
    protected PerfDataBundle(GenPerfData perfDataBase, KeyGenerator keyGen, PerfDatagenMaxIdStore maxIdStore) {
        super(perfDataBase.getDataGenEntitySource());
        _keyGen = keyGen;
        _perfDataBase = perfDataBase;
        _maxIdStore = maxIdStore;
        // Every bundle built here turns off read-only bean changes and skips message generation,
        // whatever the caller later commits.
        CommitOptions options = getCommitOptions();
        options.setAllowReadOnlyBeanChanges(false);
        options.setIgnoreMessageGeneration(true);
    }

    public void commit() {
        // The pre-commit hook runs before the inherited commit, so entities it sets up or
        // populates are included in the same commit.
        _perfDataBase.performPreCommit(this);
        super.commit();

        // A null max-id store is allowed and simply skips this step.
        if (null != _maxIdStore) {
            _maxIdStore.processBeansInBundle(this);
        }

        // The cast requires the backing entity source to be a PerfDataGenEntitySource; any other
        // source throws ClassCastException here, after the commit has already gone through.
        PerfDataGenEntitySource entitySource = (PerfDataGenEntitySource) getBackingEntitySource();
        entitySource.store(this);
    }

    protected KeyGenerator getKeyGenerator() {
        return _keyGen;
    }
}
