// Stand-in for the platform's in-process management (JMX) agent: a registry of beans by name.
package com.elnovio.pl.system.management;

import gw.plugin.management.GWMBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ManagementAgent {
  private final Map<String, GWMBean> _beans = new ConcurrentHashMap<>();

  private volatile boolean _started;

  /** Installs a new agent. */
  public static void init() {
    com.elnovio.pl.system.dependency.ServerDependencies.setManagementAgent(new ManagementAgent());
  }

  public void start() {
    _started = true;
  }

  /** Stopping drops the registered beans. */
  public void stop() {
    _started = false;
    _beans.clear();
  }

  public boolean isStarted() {
    return _started;
  }

  public GWMBean getBeanByName(String name) {
    return _beans.get(name);
  }

  public void registerBean(GWMBean bean) {
    _beans.put(bean.getBeanName(), bean);
  }

  public void unregisterBean(GWMBean bean) {
    _beans.remove(bean.getBeanName());
  }
}
