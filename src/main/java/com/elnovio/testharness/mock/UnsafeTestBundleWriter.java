/*
 * Commits a bundle in one direct pass. It runs the internal-fields callbacks and assigns IDs to
 * inserted beans while permission checks are set. Then it writes the persistent inserted beans and
 * all updated and removed beans through the inherited changed-beans writer, commits all bundle
 * versions, and records the counts on a profiler frame.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.security.PermCheck;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

public class UnsafeTestBundleWriter extends TestBundleWriter {

  public ChangedBeans unsafeCommitBundle(EntityBundleImpl bundle) {
    // The pushed version is the rollback point for a RuntimeException in either phase.
    EntityBundleVersion bundleVersion = bundle.pushVersion();
    // Permission checks stay set only for the callbacks and ID assignment; the finally clears them
    // even when those steps fail.
    PermCheck.set();
    try {
      executeInternalFieldsCallbacks(bundle);
      setIds(bundle, bundle.getInsertedBeans());
    } catch (RuntimeException e) {
      bundle.rollbackVersion(bundleVersion);
      throw e;
    } finally {
      PermCheck.clear();
    }

    ProfilerFrame writeBeans = Profiler.push(ProfilerTag.WRITE_BEANS);
    try {
      // Only write out the persistent beans
      final ChangedBeans changes = new ChangedBeans(  // wrap changes in ChangedBeans, filtering out non-persistent inserted beans
        filterNonPersistentBeans(bundle.getInsertedBeans()),
        bundle.getUpdatedBeans(),
        bundle.getRemovedBeans());

      // The write comes before commitAllVersions, so a failed write rolls the bundle back to the
      // pushed version.
      _writer.writeChangedBeans(changes);
      bundle.commitAllVersions();

      // The counts come from the filtered changes; for example, 3 inserted beans with 1
      // non-persistent would give NumInserted "2".
      writeBeans.setPropertyValue("NumInserted", String.valueOf(changes.getInsertedBeans().size()));
      writeBeans.setPropertyValue("NumUpdated", String.valueOf(changes.getUpdatedBeans().size()));
      writeBeans.setPropertyValue("NumRemoved", String.valueOf(changes.getRemovedBeans().size()));
      return changes;
    } catch (RuntimeException e) {
      bundle.rollbackVersion(bundleVersion);
      throw e;
    } finally {
      Profiler.pop(writeBeans);
    }
  }

}
