// Stand-in for the platform's provider (found by ServiceLoader) of packages that the OSGi framework exports.
package com.elnovio.pl.system.service.osgi;

import java.util.Collection;

public interface OSGiConfigurationProvider {
  Collection<String> getPackageExports();
}
