// Stand-in for the platform's OSGi service manager; only the framework configuration: the properties of the platform
// and application framework property resources on the class path, the extra system packages of both joined.
package com.elnovio.pl.system.service.osgi;

import com.elnovio.pl.config.PLConfigResourceKeys;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class OSGiServiceManager {
  static final String SYSTEM_PACKAGES_EXTRA = "org.osgi.framework.system.packages.extra";

  public Map<String, String> configureFramework() throws IOException {
    Map<String, String> config = new LinkedHashMap<String, String>();
    for (PLConfigResourceKeys key : new PLConfigResourceKeys[]{PLConfigResourceKeys.PLATFORM_OSGI_FRAMEWORK_PROPERTIES, PLConfigResourceKeys.OSGI_FRAMEWORK_PROPERTIES}) {
      InputStream in = OSGiServiceManager.class.getClassLoader().getResourceAsStream(key.getName());
      if (in == null) {
        continue;
      }
      Properties properties = new Properties();
      try {
        properties.load(in);
      } finally {
        in.close();
      }
      for (String name : properties.stringPropertyNames()) {
        String value = properties.getProperty(name);
        String earlier = config.get(name);
        config.put(name, SYSTEM_PACKAGES_EXTRA.equals(name) && earlier != null ? earlier + "," + value : value);
      }
    }
    return config;
  }
}
