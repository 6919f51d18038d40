// Stand-in for the platform's MIME type mappings of the configuration file.
package com.elnovio.pl.system.server.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class Mimetypemapping {
  private final Map<String, String> _extensionsByType = new LinkedHashMap<String, String>();

  public Map<String, String> getExtensionsByType() {
    return _extensionsByType;
  }
}
