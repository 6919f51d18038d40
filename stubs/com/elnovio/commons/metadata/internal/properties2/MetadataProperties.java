// Stand-in for the platform's properties of the application metadata: its and the platform's schema minor versions,
// those of the application version (Version).
package com.elnovio.commons.metadata.internal.properties2;

public class MetadataProperties {
  public int getApplicationMinorVersion() {
    String[] parts = com.elnovio.pl.system.server.Version.getAppVersion().split("\\.");
    return parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 0;
  }

  public int getPlatformMinorVersion() {
    return getApplicationMinorVersion();
  }
}
