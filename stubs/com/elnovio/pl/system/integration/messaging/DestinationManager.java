// Stand-in for the platform's manager of messaging destinations.
package com.elnovio.pl.system.integration.messaging;

import typekey.MessageDestinationStatus;

public interface DestinationManager extends com.elnovio.pl.system.integration.messaging.dispatch.DestinationManager {
  MessageDestinationStatus getDestinationStatus(int destinationId);

  void start() throws Exception;

  void stop() throws Exception;

  void restartMessagingEngine() throws Exception;

  /** Waits until the destinations have sent what is queued, at most the given time. */
  void flushMessageDestinations(long timeout, java.util.concurrent.TimeUnit unit) throws gw.pl.exception.GWLifecycleException;

  boolean isRunning();
}
