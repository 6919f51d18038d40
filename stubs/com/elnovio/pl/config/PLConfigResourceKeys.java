// Stand-in for the platform's keys of its configuration resources; a system property named after a resource points at another file for it.
package com.elnovio.pl.config;

public enum PLConfigResourceKeys {
  DATABASE_CONFIG_XML("database-config.xml"),
  GEODATA_DIR("geodata"),
  WORKFLOW_CONFIG_DIR("workflow"),
  PLATFORM_OSGI_FRAMEWORK_PROPERTIES("osgi/platform-framework.properties"),
  OSGI_FRAMEWORK_PROPERTIES("osgi/framework.properties");

  private final String _path;

  PLConfigResourceKeys(String path) {
    _path = path;
  }

  /** The resource's path in the configuration. */
  public String getName() {
    return _path;
  }

  public String getOverridingSysPropName() {
    return "gw.config." + _path;
  }

  /** The resource as a directory of the modules. */
  public com.elnovio.commons.config.CommonsConfigResourceKeys.ResourceDir getDir() {
    return com.elnovio.commons.config.CommonsConfigResourceKeys.ResourceDir.of(_path);
  }
}
