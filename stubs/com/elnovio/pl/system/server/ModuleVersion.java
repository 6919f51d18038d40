// Stand-in for the platform's version of one module: name, version and commit, read from the module's
// gw-module-version.properties (the module is named after the jar or directory that holds the file).
package com.elnovio.pl.system.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;
import java.util.Properties;

public class ModuleVersion {
  public static final String RESOURCE = "gw-module-version.properties";

  private final String _moduleName;
  private final String _version;
  private final String _commit;

  public ModuleVersion(String moduleName, String version, String commit) {
    _moduleName = moduleName;
    _version = version;
    _commit = commit;
  }

  public static ModuleVersion loadModuleVersion(URL url) {
    Properties properties = new Properties();
    try (InputStream in = url.openStream()) {
      properties.load(in);
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read module version " + url, e);
    }
    String path = url.getPath();
    if (path.contains("!/")) {
      path = path.substring(0, path.indexOf("!/"));
    } else if (path.endsWith("/" + RESOURCE)) {
      path = path.substring(0, path.length() - RESOURCE.length() - 1);
    }
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (name.endsWith(".jar")) {
      name = name.substring(0, name.length() - 4);
    }
    return new ModuleVersion(properties.getProperty("name", name), properties.getProperty("version"), properties.getProperty("commit"));
  }

  public String getModuleName() {
    return _moduleName;
  }

  public String getVersion() {
    return _version;
  }

  public String getCommit() {
    return _commit;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ModuleVersion)) {
      return false;
    }
    ModuleVersion other = (ModuleVersion) o;
    return Objects.equals(_moduleName, other._moduleName) && Objects.equals(_version, other._version) && Objects.equals(_commit, other._commit);
  }

  public int hashCode() {
    return Objects.hash(_moduleName, _version, _commit);
  }
}
