/*
 * Returns the jar or directory that the H2 JDBC Driver class was loaded from, found through Ant's
 * Locator.
 */
package com.elnovio.testharness;

import java.io.File;

import org.apache.tools.ant.launch.Locator;
import org.h2.Driver;

public class JarTestUtil {
  public static File getH2Jar() {
    final File file = Locator.getClassSource(Driver.class);
    // Checked only when assertions are enabled; the name must be "h2-", three dot-terminated digit
    // groups, then "jar".
    assert file.getName().matches("h2-(\\d+\\.){3}jar"): "expected h2.jar";
    return file;
  }
}
