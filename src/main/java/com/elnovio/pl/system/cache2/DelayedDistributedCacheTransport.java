/*
 * A test-only cluster cache transport that holds back cache-change batches for chosen entity types
 * before broadcasting them, so other members see those changes late. installDelayedCacheTransport
 * builds the transport from full entity type names and sets it on the global cache.
 * uninstallDelayedCacheTransport stops and then restarts the global cache. Batches with no delayed
 * types go straight to the channel through sendImpl. Incoming batches from other members go to
 * whichever Receiver was registered last.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.InsecureClusterMessageListener;
import com.elnovio.pl.system.cluster.impl.ClusterChannelImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelayedDistributedCacheTransport implements DistributedCacheTransport, InsecureClusterMessageListener {
  /**
   * The constructor registers the new transport as a listener on the cluster channel before it is
   * set on the global cache.
   */
  public static void installDelayedCacheTransport(List<String> delayedEntities) {
    DistributedCacheTransport delayedCacheTransport = new DelayedDistributedCacheTransport(delayedEntities);
    GlobalCacheImpl globalCache = (GlobalCacheImpl) PLDependencies.getGlobalCache();
    globalCache.setTransportForTest(delayedCacheTransport);
  }

  public static void uninstallDelayedCacheTransport() {
    // Restart the global cache, reporting failures from both stop() and start().
    GlobalCacheImpl globalCache = ((GlobalCacheImpl) PLDependencies.getGlobalCache());
    // Both steps run even if stop() fails, so start() is still attempted. stop() failures of any
    // Exception type are caught, but start() catches only GWLifecycleException, so other runtime
    // exceptions from start() propagate directly.
    Exception stopEx = null, startEx = null;
    try {
      globalCache.stop();
    } catch (Exception ex) {
      stopEx = ex;
    }
    try {
      globalCache.start();
    } catch (GWLifecycleException ex) {
      startEx = ex;
    }

    // A start() failure takes precedence: it becomes the cause, and any stop() failure is appended
    // to the message and attached as a suppressed exception.
    if (startEx != null) {
      String msg = "Global cache restart failed on start().";
      if (stopEx != null) {
        msg += ", stop also failed with " + stopEx.getMessage();
      }
      RuntimeException ex = new RuntimeException(msg, startEx);
      if (stopEx != null) {
        ex.addSuppressed(stopEx);
      }
      throw ex;
    } else if (stopEx != null) {
      throw new RuntimeException("Global cache restart failed on stop()", stopEx);
    } else {
      return;
    }
  }

  private static final Logger LOGGER = LoggerFactory.getLogger( ChannelDistributedCacheTransport.class );
  private ClusterChannel _channel;
  private Receiver _receiver = null;
  /**
   * Full entity type names, resolved through the type system again on every send.
   */
  private List<String> _delayedEntities;

  /**
   * Listening begins here, before registerReceiver is called, so receive must tolerate a null
   * receiver.
   */
  public DelayedDistributedCacheTransport(List<String> delayedEntities) {
    _channel = ServerDependencies.getClusterChannel();
    _channel.registerMessageListener( CacheChangeBatch.class, this );
    _delayedEntities = delayedEntities;
  }

  public void send(final CacheChangeBatch batch) {
    // While the channel is not running, the batch is dropped silently rather than queued. The cast
    // requires the channel to be a ClusterChannelImpl.
    if (!((ClusterChannelImpl)_channel).getState().isRunning()) {
      return;
    }

    List<IEntityType> typesToDelay = new ArrayList<>();
    for (String delayedEntityName : _delayedEntities) {
      typesToDelay.add((IEntityType) TypeSystem.getByFullNameIfValid(delayedEntityName));
    }

    List<CacheChange> updatedBeans = new ArrayList<>();
    for (IEntityType type : typesToDelay) {
      updatedBeans.addAll(Arrays.asList(batch.getUpdatedOfBeanClass(type)));
    }

    List<CacheChange> insertedBeans = new ArrayList<>();
    for (IEntityType type : typesToDelay) {
      insertedBeans.addAll(Arrays.asList(batch.getInsertedOfBeanClass(type)));
    }

    List<CacheChange> removedBeans = new ArrayList<>();
    for (IEntityType type : typesToDelay) {
      removedBeans.addAll(Arrays.asList(batch.getRemovedOfBeanClass(type)));
    }

    // A batch goes out immediately on the caller's thread only when it holds no update, insert or
    // remove for any delayed type. Otherwise the whole batch is delayed, including changes to
    // types that are not delayed.
    if (updatedBeans.isEmpty() && insertedBeans.isEmpty() && removedBeans.isEmpty()) {
      sendImpl(batch);
    } else {
      for (CacheChange cc : updatedBeans) {
        LoggerCategory.TEST.info("****** " + cc.toString() + ", delaying eviction notice.");
      }
      for (CacheChange cc : insertedBeans) {
        LoggerCategory.TEST.info("****** " + cc.toString() + ", delaying eviction notice.");
      }
      for (CacheChange cc : removedBeans) {
        LoggerCategory.TEST.info("****** " + cc.toString() + ", delaying eviction notice.");
      }
      // Each delayed batch gets its own thread that sleeps 20000 ms (20 s). Batches can therefore
      // arrive out of order: a delayed batch A at t=0 and an undelayed batch B at t=1 reach peers
      // as B, then A. An interrupt ends the sleep early, but the batch is still sent.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Thread.sleep(20000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          LoggerCategory.TEST.info("****** Sending delayed cache batch");
          sendImpl(batch);
        }
      }).start();
    }
  }

  public void sendImpl(final CacheChangeBatch batch) {
    _channel.sendFast(batch);

    // The guard avoids building the batch's string form when debug logging is off.
    if( LOGGER.isDebugEnabled() ) {
      LOGGER.debug("Sent cache change batch to channel: " + batch);
    }
  }

  /**
   * It is synchronized together with getReceiver, so the channel thread that calls receive sees
   * the latest registered receiver.
   */
  public synchronized void registerReceiver(Receiver receiver) {
    _receiver = receiver;
  }

  public void close() {
    _channel.unregisterMessageListener( this );
  }

  public void receive(Object object, ClusterMember source) {
    Receiver receiver = getReceiver();
    // Batches that this member sent itself, and batches that arrive before any receiver is
    // registered, are ignored.
    if (receiver != null && !source.equals( _channel.getMember())) {
      CacheChangeBatch batch = (CacheChangeBatch) object;
      receiver.receive( batch );

      if( LOGGER.isDebugEnabled() ) {
        LOGGER.debug("Received cache change batch from " + source + ": " + batch);
      }
    }
  }

  private synchronized Receiver getReceiver() {
    return _receiver;
  }

}
