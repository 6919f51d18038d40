// Stand-in for the platform's manager of messaging destinations, as the dispatch layer sees it.
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;

public interface DestinationManager {
  void suspendDestination(int destinationId) throws DestinationInvalidException;

  void resumeDestination(int destinationId) throws DestinationInvalidException;
}
