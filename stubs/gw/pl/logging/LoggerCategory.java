// Stand-in for the platform's logger categories (SLF4J loggers).
package gw.pl.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerCategory {
  public static final Logger TEST = LoggerFactory.getLogger("Test");
  public static final Logger CONFIG = LoggerFactory.getLogger("Config");
  public static final Logger MESSAGING = LoggerFactory.getLogger("Messaging");
}
