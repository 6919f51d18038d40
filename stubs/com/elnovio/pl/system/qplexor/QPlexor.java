// Stand-in for the platform's query multiplexer, a dependency started and stopped with the server.
package com.elnovio.pl.system.qplexor;

import com.elnovio.pl.system.dependency.Startable;

public interface QPlexor extends Startable, com.elnovio.pl.system.integration.messaging.dispatch.QPlexor {
  boolean isStarted();

  /** Sends the messages that wait to be sent; the stand-in holds none. */
  default void flush() {
  }
}
