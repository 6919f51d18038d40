// Stand-in for the platform's script math helpers.
package gw.api.util;

import java.util.concurrent.ThreadLocalRandom;

public class Math {
  /** A random whole number from 0 to max, both included. */
  public static int random(int max) {
    return ThreadLocalRandom.current().nextInt(max + 1);
  }
}
