// Stand-in for the platform's start of the server inside a servlet container: when the web application starts,
// the run level table is brought to the starting run level (system property server.runlevel); when it stops, to NONE.
package com.elnovio.pl.system.server;

import gw.pl.exception.GWLifecycleException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class InitTabServletListener implements ServletContextListener {
  public void contextInitialized(ServletContextEvent event) {
    try {
      InitTab.getInstance().startInServletContainer();
    } catch (GWLifecycleException e) {
      throw new IllegalStateException("The server did not start", e);
    }
  }

  public void contextDestroyed(ServletContextEvent event) {
    try {
      InitTab.getInstance().stopInServletContainer();
    } catch (GWLifecycleException e) {
      throw new IllegalStateException("The server did not stop", e);
    }
  }
}
