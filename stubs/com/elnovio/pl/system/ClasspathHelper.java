// Stand-in for the platform's class path helper: it puts back the class path the JVM was started with.
package com.elnovio.pl.system;

public class ClasspathHelper {
  private static final String ORIGINAL_CLASS_PATH = System.getProperty("java.class.path");

  public static void restoreJavaClassPath() {
    if (ORIGINAL_CLASS_PATH != null) {
      System.setProperty("java.class.path", ORIGINAL_CLASS_PATH);
    }
  }
}
