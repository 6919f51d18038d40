// Stand-in for the platform's system configuration read from its configuration files: the parameter values set on it.
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.system.ParameterKey;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemConfigurationImpl implements SystemConfiguration {
  private final Map<ParameterKey, Object> _parameterValues = new ConcurrentHashMap<ParameterKey, Object>();
  private boolean _logErrors;
  private boolean _started;

  public static void initialize() {
    ServerDependencies.setSystemConfiguration(new SystemConfigurationImpl());
  }

  public void setLogErrors(boolean logErrors) {
    _logErrors = logErrors;
  }

  public void start() throws Exception {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  /** The stand-in has no configuration files to read. */
  public void start(File mainFile, File... overrideFiles) throws Exception {
    start();
  }

  /** The stand-in's configurations have no extension delegates to take over. */
  protected void registerExtensionDelegates(SystemConfigurationImpl previous) {
  }

  /** The stand-in's parameters may all change while the server runs. */
  public void setParameterValue(ParameterKey key, Object value) throws IllegalArgumentException {
    setParameterNoDynamicCheck(key, value);
  }

  public void setParameterNoDynamicCheck(ParameterKey key, Object value) {
    _parameterValues.put(key, value);
  }

  public ParameterKey getParameterByName(String name) {
    for (ParameterKey key : _parameterValues.keySet()) {
      if (key.getName().equals(name)) {
        return key;
      }
    }
    return BuiltinParameterKeyFinderImpl.getBuiltinParamDefs().get(name);
  }

  /** The database element: the stand-in configuration's one is the database configuration's. */
  public com.elnovio.pl.system.server.config.database.DatabaseXMLNode getDatabase() {
    return com.elnovio.pl.system.database.DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
  }

  private final java.util.List<com.elnovio.pl.system.server.config.Tablegroup> _tablegroups =
          new java.util.concurrent.CopyOnWriteArrayList<com.elnovio.pl.system.server.config.Tablegroup>();

  public void addTablegroup(com.elnovio.pl.system.server.config.Tablegroup tablegroup) {
    _tablegroups.add(tablegroup);
  }

  public java.util.List<com.elnovio.pl.system.server.config.Tablegroup> getTablegroups() {
    return java.util.Collections.unmodifiableList(_tablegroups);
  }

  /** The value set on this configuration, or null. */
  public Object getParameterValue(ParameterKey key) {
    return _parameterValues.get(key);
  }
}
