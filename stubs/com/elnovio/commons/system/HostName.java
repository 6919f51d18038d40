// Stand-in for the platform's HostName helper.
package com.elnovio.commons.system;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostName {
  public static String getLocalHostname() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      return "localhost";
    }
  }
}
