// Stand-in for the platform's factory of in-process (local) services; init() registers it with PLDependencies.
package com.elnovio.pl.system.service;

import com.elnovio.pl.system.dependency.PLDependencies;

public class LocalServiceFactory {
  public static void init() {
    PLDependencies.setServiceFactory(new LocalServiceFactory());
  }
}
