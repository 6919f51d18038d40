// Stand-in for the platform's server information.
package gw.api.system.server;

import com.elnovio.pl.system.server.Version;

public class ServerUtil {
  public static ServerVersion getServerVersion() {
    return new ServerVersion(Version.getAppVersion());
  }

  public static String getServerId() {
    return com.elnovio.pl.system.dependency.PLDependencies.getEnvironment().getServerId();
  }

  public static class ServerVersion {
    private final String _appVersion;

    ServerVersion(String appVersion) {
      _appVersion = appVersion;
    }

    public String getAppVersion() {
      return _appVersion;
    }
  }
}
