// Stand-in for the platform's provider of the metadata version: the version string of metadata properties.
package com.elnovio.commons.metadata.internal.version;

import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;

public class MetadataVersionProviderBase {
  /** application major.minor, platform major.minor and the extensions version, dot-separated. */
  public static String getVersionString(MetadataProperties properties) {
    return properties.getApplicationMajorVersion() + "." + properties.getApplicationMinorVersion() + "."
            + properties.getPlatformMajorVersion() + "." + properties.getPlatformMinorVersion() + "."
            + properties.getExtensionsVersion();
  }
}
