// Stand-in for the platform's test helper of permission checks: reset forgets whether checks are on for this thread.
package com.elnovio.pl.system.security;

public class PermCheckTestUtil {
  public static void reset() {
    PermCheck.reset();
  }
}
