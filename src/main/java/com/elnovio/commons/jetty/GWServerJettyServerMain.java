package com.elnovio.commons.jetty;

import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.server.Version;

/**
 * Runs the application server in a JVM of its own: Jetty on the port of the system property gw.port serving the
 * application under /&lt;app code&gt;, logging to the console. Once it serves requests it prints a line ending in
 * "ready *****", which the launching process waits for. It stops the server when the JVM ends, and ends the JVM
 * with exit code 1 when the server cannot start.
 */
public class GWServerJettyServerMain {

  public static final String PORT_PROPERTY = "gw.port";
  private static final int DEFAULT_PORT = 8080;

  public static void main(String[] args) throws Exception {
    LoggingConfigurator.get().configureDefault();
    final GWServerJettyServer server = new GWServerJettyServer();
    try {
      // Integer.getInteger falls back to 8080 when gw.port is unset or is not a number.
      server.start(Version.getAppCode(), Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
    } catch (Exception e) {
      // the web application may be running already; nothing else ends this JVM
      e.printStackTrace();
      System.exit(1);
    }
    server.setAppURLProperty();
    // The hook is added only after start succeeds, since a failed start has already ended the JVM.
    Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
    System.out.println("***** " + Version.getAppCode() + " server at " + System.getProperty(server.productUrlPropKey()) + " ready *****");
    // Blocks the main thread until the server stops.
    server.getServer().join();
  }
}
