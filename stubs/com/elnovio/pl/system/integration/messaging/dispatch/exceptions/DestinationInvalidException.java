// Stand-in for the platform's failure for a messaging destination id that is not configured.
package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

public class DestinationInvalidException extends Exception {
  public DestinationInvalidException(String message) {
    super(message);
  }
}
