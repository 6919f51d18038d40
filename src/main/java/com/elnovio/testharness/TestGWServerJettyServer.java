package com.elnovio.testharness;

import com.elnovio.commons.jetty.GWServerJettyServer;
import com.elnovio.pl.system.server.Version;

import gw.api.system.PLLoggerCategory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A Jetty server wired up to run a GW application in-process.  This is a simple wrapper that
 * handles setting the app URL property for a test run and restoring it on shutdown.
 */
public class TestGWServerJettyServer extends GWServerJettyServer
{
  /**
   * Static, so one saved value is shared by every instance. It holds the property value from
   * before setupBuildProperties ran.
   */
  private static String _oldBuildProperty;

  public void start() throws Exception
  {
    String property = productUrlPropKey();
    // The port comes from the URL property. When the property is missing, has no port or is
    // malformed, 0 is passed.
    start( com.elnovio.pl.system.server.Version.getAppCode(), parsePortNumber(property, System.getProperty(property)) );
  }

  @Override
  public void postShutdown()
  {
    String productUrlPropKey = productUrlPropKey();
    // If no value existed before setup, the property is removed rather than set to null. Clearing
    // the saved value afterwards makes a later shutdown remove the property.
    if (_oldBuildProperty == null) {
      System.getProperties().remove(productUrlPropKey);
    }
    else
    {
      System.setProperty(productUrlPropKey, _oldBuildProperty);
    }
    _oldBuildProperty = null;
  }

  public void setupBuildProperties()
  {
    String productUrlPropKey = productUrlPropKey();
    // Must be saved before setAppURLProperty overwrites it, or postShutdown cannot restore it.
    _oldBuildProperty = System.getProperty(productUrlPropKey);
    setAppURLProperty();

  }
  
  public static int parsePortNumber(String property, String urlString) {
    if ( urlString == null) {
      return 0;
    } else {
      try {
        URL url = new URL(urlString);
        final int portId = url.getPort();
        return portId != -1? portId : 0;
      } catch (MalformedURLException e) {
        PLLoggerCategory.TEST.warn( TestGWServerJettyServer.class.getSimpleName() +
            " - Cannot parse property " + property + ":" + urlString);
        return 0;
      }
    }
  }
}
