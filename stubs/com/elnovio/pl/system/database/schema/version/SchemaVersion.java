// Stand-in for the platform's version of a database schema: named versions, and the schema parameters (versions,
// checksums, settings) by name.
package com.elnovio.pl.system.database.schema.version;

import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculator;
import com.elnovio.pl.system.database.Database;

import java.util.LinkedHashMap;
import java.util.Map;

public class SchemaVersion {
  private final Map<String, String> _versions = new LinkedHashMap<String, String>();
  private final Map<String, Object> _parameters = new LinkedHashMap<String, Object>();

  /** Whether the schema has a version at all (an empty database has none). */
  public boolean hasVersion() {
    return !_versions.isEmpty();
  }

  public void setVersion(String key, String value) {
    _versions.put(key, value);
  }

  public Map<String, Object> getParametersMap() {
    return _parameters;
  }

  /** The version the database holds; the stand-in database stores none, so it is empty. */
  public static SchemaVersion readFromDatabase(Database database) {
    return new SchemaVersion();
  }

  /** The version the application metadata gives: its minor version. */
  public static SchemaVersion readFromMetadataChecksum(MetadataChecksumCalculator calculator) {
    SchemaVersion version = new SchemaVersion();
    if (calculator != null && calculator.getChecksum() != null) {
      version.getParametersMap().put("datamodelschemaversion", calculator.getChecksum().getApplicationMinorVersion());
    }
    return version;
  }
}
