// Stand-in for the platform's configuration of a web service client: the URL that replaces the service's address.
package gw.xml.ws;

public class WsdlConfig {
  private String _serverOverrideUrl;

  public void setServerOverrideUrl(String serverOverrideUrl) {
    _serverOverrideUrl = serverOverrideUrl;
  }

  public String getServerOverrideUrl() {
    return _serverOverrideUrl;
  }
}
