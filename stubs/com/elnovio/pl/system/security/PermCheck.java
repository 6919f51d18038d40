// Stand-in for the platform's per-thread switch of permission checks: set() turns them on, clear() off, reset() forgets.
package com.elnovio.pl.system.security;

public class PermCheck {
  private static final ThreadLocal<Boolean> _checking = new ThreadLocal<Boolean>();

  public static void set() {
    _checking.set(Boolean.TRUE);
  }

  public static void clear() {
    _checking.set(Boolean.FALSE);
  }

  public static void reset() {
    _checking.remove();
  }
}
