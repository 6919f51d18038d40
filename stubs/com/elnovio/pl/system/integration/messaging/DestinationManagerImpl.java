// Stand-in for the platform's manager of messaging destinations: the stand-in application configures no
// destinations and queues no messages, so the engine only runs or not, and flushing has nothing to wait for.
package com.elnovio.pl.system.integration.messaging;

import com.elnovio.pl.system.dependency.PLDependencies;

import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;

import gw.pl.exception.GWLifecycleException;

import java.util.concurrent.TimeUnit;

import typekey.MessageDestinationStatus;

public class DestinationManagerImpl implements DestinationManager {
  private volatile boolean _running;

  public static void init() {
    PLDependencies.setDestinationManager(new DestinationManagerImpl());
  }

  public MessageDestinationStatus getDestinationStatus(int destinationId) {
    return _running ? MessageDestinationStatus.TC_STARTED.get() : MessageDestinationStatus.TC_SUSPENDED.get();
  }

  public void start() {
    _running = true;
  }

  public void stop() {
    _running = false;
  }

  public void restartMessagingEngine() {
    stop();
    start();
  }

  public void flushMessageDestinations(long timeout, TimeUnit unit) throws GWLifecycleException {
    if (!_running) {
      throw new GWLifecycleException("The messaging engine is not running");
    }
  }

  public void suspendDestination(int destinationId) throws DestinationInvalidException {
    throw new DestinationInvalidException("No messaging destination " + destinationId);
  }

  public void resumeDestination(int destinationId) throws DestinationInvalidException {
    throw new DestinationInvalidException("No messaging destination " + destinationId);
  }

  public boolean isRunning() {
    return _running;
  }
}
