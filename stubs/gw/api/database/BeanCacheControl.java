// Stand-in for the platform's choice of how a query uses the bean caches.
package gw.api.database;

public enum BeanCacheControl {
  USE_GLOBAL_CACHE, BYPASS_GLOBAL_CACHE
}
