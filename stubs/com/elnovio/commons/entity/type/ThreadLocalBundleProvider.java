// Stand-in for the platform's bundle of the current thread.
package com.elnovio.commons.entity.type;

import gw.pl.persistence.core.Bundle;

public class ThreadLocalBundleProvider {
  private static final ThreadLocal<Bundle> _bundle = new ThreadLocal<Bundle>();

  public static void set(Bundle bundle) {
    _bundle.set(bundle);
  }

  public static Bundle get() {
    return _bundle.get();
  }

  public static void clear() {
    _bundle.remove();
  }
}
