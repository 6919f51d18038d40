// Stand-in for the platform's class loader of plugins; plugins come from the class path here.
package com.elnovio.pl.system.gosu;

public class GosuPluginContainer extends ClassLoader {
  private static GosuPluginContainer _instance;

  private GosuPluginContainer(ClassLoader parent) {
    super(parent);
  }

  /** The directory the plugins keep their files in: the JVM's temporary directory. */
  public String getTempDir() {
    return System.getProperty("java.io.tmpdir");
  }

  public static synchronized GosuPluginContainer instance() {
    if (_instance == null) {
      _instance = new GosuPluginContainer(GosuPluginContainer.class.getClassLoader());
    }
    return _instance;
  }
}
