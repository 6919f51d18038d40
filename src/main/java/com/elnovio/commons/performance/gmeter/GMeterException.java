/*
 * Checked GMeter exception that can be built with no arguments, with a message, or with a message
 * and a cause.
 */
package com.elnovio.commons.performance.gmeter;

import gw.pl.exception.GWCheckedException;

class GMeterException extends GWCheckedException {

  public GMeterException() {
    super();
  }

  public GMeterException(String message) {
    super(message);
  }

  public GMeterException(String message, Throwable cause) {
    super(message, cause);
  }

}
