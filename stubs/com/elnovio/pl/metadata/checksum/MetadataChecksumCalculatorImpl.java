// Stand-in for the platform's calculator of the metadata checksum: the stand-in metadata is that of the application
// version (Version), whose minor version is the checksum's.
package com.elnovio.pl.metadata.checksum;

import com.elnovio.pl.system.dependency.PLDependencies;

public class MetadataChecksumCalculatorImpl implements MetadataChecksumCalculator {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setMetadataChecksumCalculator(new MetadataChecksumCalculatorImpl());
  }

  public MetadataChecksum getChecksum() {
    String[] parts = com.elnovio.pl.system.server.Version.getAppVersion().split("\\.");
    int minor = parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 0;
    return () -> minor;
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }
}
