// Stand-in for the platform's tracker of the references to archived entities: the stand-in server archives nothing;
// it keeps the keys it was told are being tracked in the sync cache, which a reset empties.
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.domain.archiving.ArchiveReferenceTracker;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Key;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ArchiveReferenceTrackerImpl implements ArchiveReferenceTracker {
  private final Set<Key> _trackedInSyncCache = ConcurrentHashMap.newKeySet();

  public static void init() {
    PLDependencies.setArchiveReferenceTracker(new ArchiveReferenceTrackerImpl());
  }

  public void trackInSyncCache(Key key) {
    _trackedInSyncCache.add(key);
  }

  public void resetArchiveReferenceTrackingInSyncCache() {
    _trackedInSyncCache.clear();
  }
}
