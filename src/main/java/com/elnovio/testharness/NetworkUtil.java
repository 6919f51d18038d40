package com.elnovio.testharness;

import com.google.common.io.Closer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkUtil {
  private static final int DEFAULT_MIN_PORT = 8500;
  /**
   * The range defaults to 8500 through 8600. The maximum defaults to the minimum plus 100.
   */
  private static final int minPort = Integer.parseInt(System.getProperty("gw.test.cluster.min.port", Integer.toString(DEFAULT_MIN_PORT)));
  private static final int maxPort = Integer.parseInt(System.getProperty("gw.test.cluster.max.port", Integer.toString(minPort + 100)));
  private static final AtomicInteger currentPort = new AtomicInteger(minPort);

  /**
   * This method tries to obtain a free port by using available port by looping in the specified (i.e. gw.test.cluster.min.port - gw.test.cluster.max.port)  port range.
   * @throws RuntimeException if we ran out of all ports in the specified range.
   * @return available port in the specified port range
   */
  public static int getFreePort() {
    while (true) {
      // The shared counter hands each port out at most once per JVM. After the range is exhausted,
      // every later call throws.
      int port = currentPort.getAndIncrement();
      if (port > maxPort) throw new RuntimeException("The available free port range has exhausted. Port range is from " + minPort + " to " + maxPort);

      try (Closer closer = Closer.create()) {
        // Binding on loopback tests availability. The probe socket is closed on leaving the try
        // block, so the caller gets only the number.
        ServerSocket ss = closer.register(new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1")));
        return ss.getLocalPort();
      } catch (IOException e) {
        //potentially address is already in use assume its another process doing work. try next port.
      }
    }
  }
}
