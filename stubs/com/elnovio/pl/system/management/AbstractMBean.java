// Stand-in for the platform's base management bean: builds its description once, in init().
package com.elnovio.pl.system.management;

import gw.plugin.management.GWMBean;
import gw.plugin.management.GWMBeanInfo;

public abstract class AbstractMBean implements GWMBean {
  private GWMBeanInfo _info;

  protected void init() {
    _info = constructMBeanInfo();
  }

  protected abstract GWMBeanInfo constructMBeanInfo();

  public GWMBeanInfo getMBeanInfo() {
    return _info;
  }
}
