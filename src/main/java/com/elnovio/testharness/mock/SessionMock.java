package com.elnovio.testharness.mock;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.DBLock;
import com.elnovio.pl.system.transaction.DBLockManager;
import com.elnovio.pl.system.transaction.DBLocker;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.Transaction;

import entity.Versionable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;

public class SessionMock implements Session {
    EntityBundleImpl _bundle;
    private DBLockManager _lockManager;

    /**
     * Create session mock-up. If underlying transaction has bean bundle, that
     * bundle will be used as immediate bundle for this session.
     *
     * @param transaction transaction that holds this session
     */
    public SessionMock(Transaction transaction) {
        if (transaction.getBundle() != null) {
            setBundle(transaction.getBundle());
        } else {
            setBundle(new EntityBundleImpl());
        }
        // Locks are only recorded by the locker mock and never contend, so tests that take locks
        // always succeed at once.
        _lockManager = new DBLockManager(new DBLockerMock(true));
    }

    
    public Versionable loadVersionOfBean(VersionedKey key)
        throws ConcurrentDataChangeException
    {
        try {
            // A non-versionable bean fails the cast here or on the next line and is reported as an
            // IllegalArgumentException instead.
            Versionable bean = (Versionable) _bundle.loadBean(key.getId());
            Integer version = (Integer) bean.getBeanVersion();
            // A bean with no version, or one that differs from the key, is treated as changed by
            // someone else, the same as a stale read.
            if (version == null || version.intValue() != key.getVersion()) {
                throw new ConcurrentDataChangeException(
                                    new VersionedKey[]{key}, new Versionable[]{bean});
            }
            return bean;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(
                                key + " is not the key of a versionable bean");
        }
    }

    /**
     * Get bundle associated with this session.
     *
     * @return reference to the bundle
     */
    public EntityBundleImpl getBundle() {
        return _bundle;
    }

    /**
     * Sets bundle associated with this session.
     *  
     * @param bundle new bundle for this session
     */
    public void setBundle(EntityBundleImpl bundle) {
        // Setting the same bundle again does nothing.
        if(bundle == _bundle) {
            return;
        }       
        _bundle = bundle;
    }

    /**
     * Prepare for calling external code
     */
    public void prepareForExternalCall() {
        //do nothing in test harness        
    }

    public DBLockManager getLockManager() {
        return _lockManager;
    }
    public boolean hasWriteOccurred(){
       return false;
   }
    /**
     * Write changes in bundle back to storage layer and clean up local state.
     *
     * @return the changed beans
     */
    public ChangedBeans commit() {
        // The profiler frame is popped in the outer finally, so it is balanced even when flush or
        // the cache callback throws.
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.COMMIT_TAG);
        try {
            final ChangedBeans changedBeans = new ChangedBeans();
            // An unmodified bundle skips the writer, and an empty ChangedBeans is still passed to
            // the cache.
            if (_bundle.hasModifiedBeans()) {
                changedBeans.merge(flush());
            }
            try {
                // Tell the GlobalCache that the transaction just completed
                // so it can do proper treatment of the updated beans.
                if(PLDependencies.getGlobalCache() != null) {
                    PLDependencies.getGlobalCache().localTransactionComplete(changedBeans, new CommitOptions());                   
                }
                return changedBeans;
            } finally {
                // A fresh bundle is installed whether or not the cache callback throws, so the
                // next unit of work never sees this one's beans.
                resetBundle();
            }
        } finally {
            Profiler.pop(profilerFrame);
        }
    }

    /**
     * Roll back changes in bundle and clean up local state.
     */
    public void rollback() {
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.ROLLBACK_TAG);
        try {
            // The old bundle, which the transaction may share, is emptied before the new bundle
            // is installed.
            _bundle.clear();
            resetBundle();
        } finally {
            Profiler.pop(profilerFrame);
        }
    }
    /**
     * Flush work done in bundle to underlying database.
     *
     * @return the changed beans
     */
    private ChangedBeans flush() {
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.FLUSH_TAG);
        try {
            TestBundleWriter bw = new TestBundleWriter();

            return bw.commitBundle(_bundle);
        } finally {
            Profiler.pop(profilerFrame);
        }
    }

    private void resetBundle() {
        setBundle(new EntityBundleImpl());
    }

    /**
     * Records every requested lock in plain lists and never blocks or refuses, so lock checks in
     * tests only see what was asked for.
     */
    private static class DBLockerMock implements DBLocker{
        
        private boolean _supportsConcurrentRead;
        private Collection _existingSharedLocks = new ArrayList();
        private Collection _existingExclusiveLocks = new ArrayList();
        
        public DBLockerMock( boolean supportsConcurrentRead ) {
            _supportsConcurrentRead = supportsConcurrentRead;
        }
        public Collection getExistingSharedLocks() {
            return _existingSharedLocks;
        }
        public Collection getExistingExclusiveLocks() {
            return _existingExclusiveLocks;
        }

        /**
         * Bulk locks are recorded as shared, not exclusive.
         */
        public void lockDBLocks(IEntityType type, Collection dbLocks) {
            _existingSharedLocks.addAll(dbLocks);
        }

        public boolean doesSupportReadCompatableLock(){
            return _supportsConcurrentRead;
        }
        
        public void acquireReadCompatableLock(IEntityType type, DBLock dbLock, String context) {
            _existingSharedLocks.add( dbLock );
        }

        public Collection<DBLock> acquireExclusiveLock(IEntityType type, Collection<DBLock> dbLocks) {
            _existingExclusiveLocks.addAll( dbLocks );
            // Returns the same collection it was given, so every requested lock counts as granted.
            return dbLocks;
        }
    }

}
