// Stand-in for the platform's factory of XML schema generators.
package com.elnovio.pl.system.exim;

import java.io.File;

public class XSDGeneratorManagerFactory {
  public static XSDGeneratorManager createXSDGeneratorManager(String appName, String outputDir) {
    return new XSDGeneratorManager(appName, new File(outputDir));
  }
}
