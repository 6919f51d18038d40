// Stand-in for the platform's key consumer: takes a block of ids from a key generator.
package com.elnovio.pl.system.bundle;

public interface KeyConsumer {
  /** Uses ids from firstID on and returns how many it used. */
  int consumeIDs(long firstID);
}
