// Stand-in for the platform's builder of its configuration; the stand-in's module names need no transforming for tests.
package com.elnovio.pl.system.server.config.manager;

public class ConfigurationBuilder {
  public static void initModuleNameTransformerForInternalTesting() {
  }
}
