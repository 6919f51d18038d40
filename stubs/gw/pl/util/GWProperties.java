// Stand-in for the platform's properties: values set here, else the JVM's system properties.
package gw.pl.util;

import java.util.Properties;

public class GWProperties {
  private static final GWProperties INSTANCE = new GWProperties();
  private final Properties _properties = new Properties();

  public static GWProperties instance() {
    return INSTANCE;
  }

  public String getProperty(String name) {
    return getProperty(name, null);
  }

  public String getProperty(String name, String defaultValue) {
    String value = _properties.getProperty(name);
    return value != null ? value : System.getProperty(name, defaultValue);
  }

  public void setProperty(String name, String value) {
    _properties.setProperty(name, value);
  }
}
