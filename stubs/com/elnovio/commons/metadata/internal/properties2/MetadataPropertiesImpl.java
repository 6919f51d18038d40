// Stand-in for the platform's registry of metadata properties; the stand-in metadata has none to register.
package com.elnovio.commons.metadata.internal.properties2;

public class MetadataPropertiesImpl {
  public static void init() {
  }
}
