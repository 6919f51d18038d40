// Stand-in for the platform's metadata properties: the table prefix of the app code, the application's and the
// platform's schema versions those of the application version (Version), no extensions (version 0).
package com.elnovio.commons.metadata.internal.properties2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.server.Version;

public class MetadataPropertiesImpl implements MetadataProperties {
  /** Registers the properties read from the metadata, in place of any others. */
  public static void init() {
    MetadataDependencies.setMetadataProperties(new MetadataPropertiesImpl());
  }

  public String getTablePrefix() {
    return Version.getAppCode() + "_";
  }

  public int getApplicationMajorVersion() {
    return versionPart(0);
  }

  public int getApplicationMinorVersion() {
    return versionPart(1);
  }

  public int getPlatformMajorVersion() {
    return getApplicationMajorVersion();
  }

  public int getPlatformMinorVersion() {
    return getApplicationMinorVersion();
  }

  public int getExtensionsVersion() {
    return 0;
  }

  private static int versionPart(int index) {
    String[] parts = Version.getAppVersion().split("\\.");
    return parts.length > index && parts[index].matches("\\d+") ? Integer.parseInt(parts[index]) : 0;
  }
}
