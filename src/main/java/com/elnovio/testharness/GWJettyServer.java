/*
 * Starts an embedded Jetty server for the application's servlet context root, publishes its local
 * URL in a system property, and restores that property on shutdown. The server and the saved
 * property are static, so all instances share them, and a server started once stays visible to
 * later start calls.
 */
package com.elnovio.testharness;

import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;

import gw.api.system.server.Runlevel;

import java.net.URL;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

public class GWJettyServer {
  private static Server _server$;
  private static String _oldBuildProperty;

  /**
   * Jetty starts only before ELNOVIO_STARTUP. The URL property is set only when a Jetty server of
   * this JVM runs, from this start or an earlier one.
   */
  public void start(TestEnvironment testEnv) throws Exception {
    if(InitTab.getInstance().getRunLevel().isEarlier(Runlevel.ELNOVIO_STARTUP)) {
      startJetty(testEnv);
    }
    String productUrlPropKey = "gw." + Version.getAppCode() + ".url";
    _oldBuildProperty = System.getProperty(productUrlPropKey);
    if (_server$ != null) {
      System.setProperty(productUrlPropKey, "http://localhost:" + ((NetworkConnector) _server$.getConnectors()[0]).getLocalPort() + "/" + Version.getAppCode());
    }
  }

  private void startJetty(TestEnvironment testEnv) throws Exception {
    _server$ = new Server();

    Connector connector = new ServerConnector(_server$);
    _server$.addConnector(connector);

    WebAppContext wac = new WebAppContext();
    String urlPath;
    if (testEnv.getAppServerURL() == null) {
      urlPath = "/" + Version.getAppCode();
    } else {
      urlPath = new URL(testEnv.getAppServerURL()).getPath();
    }
    wac.setContextPath(urlPath);
    wac.setResourceBase(ResourceLocatorFinder.get().getServletContextRoot().getAbsolutePath());

    _server$.setHandler(wac);
    // Jetty stops the server when the JVM shuts down.
    _server$.setStopAtShutdown(true);
    _server$.start();
  }

  public void shutdown() {
    String productUrlPropKey = "gw." + Version.getAppCode() + ".url";
    // Puts back the value saved by start, or removes the key when none was saved.
    if (_oldBuildProperty != null) {
      System.setProperty(productUrlPropKey, _oldBuildProperty);
      _oldBuildProperty = null;
    } else {
      System.getProperties().remove(productUrlPropKey);
    }
  }
}
