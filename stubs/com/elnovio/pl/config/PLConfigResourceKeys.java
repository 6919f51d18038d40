// Stand-in for the platform's keys of its configuration resources; a system property named after a resource points at another file for it.
package com.elnovio.pl.config;

public enum PLConfigResourceKeys {
  DATABASE_CONFIG_XML("database-config.xml");

  private final String _path;

  PLConfigResourceKeys(String path) {
    _path = path;
  }

  public String getOverridingSysPropName() {
    return "gw.config." + _path;
  }
}
