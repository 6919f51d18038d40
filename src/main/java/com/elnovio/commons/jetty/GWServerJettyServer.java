package com.elnovio.commons.jetty;

import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.system.server.Version;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts and stops an embedded Jetty server hosting the application.
 */
public class GWServerJettyServer {
  /**
   * If this a system property with this name exists (i.e. !=null), the URLs published in the gw.<appcode>.url properties
   * will be made using "localhost" rather than the hostname.
   */
  public static final String LOCALHOST_OVERRIDE_PROPERTY = "gw.server.overrideLocalhost";

  /**
   * Static, so every instance shares one server; starting a second instance replaces the reference
   * held by the first.
   */
  protected static Server _server$;

  public final void start(String appName, int port) throws Exception {
    startJetty(appName, port);
  }

  private void startJetty(String appName, int port) throws Exception {
    _server$ = new Server();

    ServerConnector connector = new ServerConnector(_server$);
    connector.setPort(port);
    
    // With address reuse off, binding to a port that is still held fails instead of sharing it.
    connector.setReuseAddress(false);

    _server$.addConnector(connector);

    WebAppContext wac = new WebAppContext();
    wac.setContextPath("/" + appName);
    // The webapp root comes from the resource locator rather than a packaged war file.
    wac.setWar(ResourceLocatorFinder.get().getServletContextRoot().toString());
    // Makes a webapp that fails to deploy abort server start with an exception instead of leaving
    // the server running without it.
    wac.setThrowUnavailableOnStartupException(true);
    _server$.setHandler(wac);
    _server$.start();
  }

  /**
   * Calling this before start throws NullPointerException because no server exists yet; a failed
   * stop is rethrown unchecked and postShutdown is then skipped.
   */
  public final void shutdown() {
    try {
      _server$.stop();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    postShutdown();
  }

  /**
   * Hook for subclasses, called after the server has stopped.
   */
  protected void postShutdown() {
  }

  /**
   * Returns the local port of the first connector.
   */
  public final int getPort() {
    // Assumes start has run and the first connector is a network connector; the local port is the
    // one actually bound, which matters when 0 was passed.
    return ((NetworkConnector)_server$.getConnectors()[0]).getLocalPort();
  }

  /**
   * @return Returns the server.
   */
  public final Server getServer() {
    return _server$;
  }

  /**
   * Gets the name of the system property, which will be set to point to the appserver. The property
   * will be gw.{app}.url, where app is cc, pc, ab, etc.
   */
  protected String productUrlPropKey() {
    return "gw." + Version.getAppCode() + ".url";
  }

  /**
   * Sets the gw.{app}.url property, where app is cc, pc, ab, etc to point to the appserver
   */
  protected void setAppURLProperty() {
    String productUrlPropKey = productUrlPropKey();
    System.setProperty(productUrlPropKey, "http://" + getLocalhostName() + ":" + getPort() + "/" + Version.getAppCode());
  }

  private String getLocalhostName() {
    // Plain "localhost" is used only when the override property is set; otherwise the machine's host name is used.
    if (System.getProperty(LOCALHOST_OVERRIDE_PROPERTY) != null) {
      return "localhost";
    }

    // Falls back from host name to IP address to "localhost", so the result is never empty.
    String localHostStr = null;
    try {
      InetAddress localhost = InetAddress.getLocalHost();
      localHostStr = localhost.getHostName();
      // if we cannot resolve host use IP
      if (StringUtils.isEmpty(localHostStr)) {
        localHostStr = localhost.getHostAddress();
      }
    } catch (UnknownHostException e) {
      // swallow this - return "localhost"
    }
    if (StringUtils.isEmpty(localHostStr)) {
      localHostStr = "localhost";
    }
    return localHostStr;
  }

}
