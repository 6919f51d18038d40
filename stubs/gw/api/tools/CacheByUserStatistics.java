// Stand-in for the platform's statistics of a cache kept per user.
package gw.api.tools;

public class CacheByUserStatistics {
  public static final CacheByUserStatistics EMPTY = new CacheByUserStatistics();
}
