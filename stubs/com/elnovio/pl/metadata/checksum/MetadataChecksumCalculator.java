// Stand-in for the platform's MetadataChecksumCalculator, a dependency started and stopped with the server.
package com.elnovio.pl.metadata.checksum;

import com.elnovio.pl.system.dependency.Startable;

public interface MetadataChecksumCalculator extends Startable {

  MetadataChecksum getChecksum();
}
