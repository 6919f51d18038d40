// Stand-in for the platform's checksum of the application metadata.
package com.elnovio.pl.metadata.checksum;

public interface MetadataChecksum {
  int getApplicationMinorVersion();
}
