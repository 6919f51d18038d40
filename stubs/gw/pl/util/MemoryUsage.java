// Stand-in for the platform's MemoryUsage: logs the JVM's heap use.
package gw.pl.util;

import org.slf4j.Logger;

public class MemoryUsage {
  public static void printMemoryUsage(Logger logger) {
    Runtime rt = Runtime.getRuntime();
    long usedMB = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
    logger.info("Memory used: " + usedMB + " MB of " + rt.maxMemory() / (1024 * 1024) + " MB max");
  }
}
