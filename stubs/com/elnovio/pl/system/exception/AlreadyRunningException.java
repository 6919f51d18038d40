// Stand-in for the platform's failure to start a batch process or work queue writer that is running already.
package com.elnovio.pl.system.exception;

public class AlreadyRunningException extends Exception {
  public AlreadyRunningException(String message) {
    super(message);
  }
}
