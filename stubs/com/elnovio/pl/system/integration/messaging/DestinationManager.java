// Stand-in for the platform's manager of messaging destinations.
package com.elnovio.pl.system.integration.messaging;

import typekey.MessageDestinationStatus;

public interface DestinationManager {
  MessageDestinationStatus getDestinationStatus(int destinationId);
}
