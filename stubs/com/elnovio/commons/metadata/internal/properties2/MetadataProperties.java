// Stand-in for the platform's properties of the application metadata: table prefix, schema and extensions versions.
package com.elnovio.commons.metadata.internal.properties2;

public interface MetadataProperties {
  String getTablePrefix();

  int getApplicationMajorVersion();

  int getApplicationMinorVersion();

  int getPlatformMajorVersion();

  int getPlatformMinorVersion();

  int getExtensionsVersion();
}
