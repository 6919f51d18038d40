// Stand-in for the platform's version of a database schema.
package com.elnovio.pl.system.database.schema.version;

import java.util.LinkedHashMap;
import java.util.Map;

public class SchemaVersion {
  private final Map<String, String> _versions = new LinkedHashMap<String, String>();

  /** Whether the schema has a version at all (an empty database has none). */
  public boolean hasVersion() {
    return !_versions.isEmpty();
  }

  public void setVersion(String key, String value) {
    _versions.put(key, value);
  }
}
