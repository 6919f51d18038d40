// Stand-in for the platform's versions of the modules on the class path, in the order found, and grouped by
// version and commit.
package com.elnovio.pl.system.server;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ModuleVersions {
  private static ModuleVersions _instance;

  private final Set<ModuleVersion> _moduleVersions = new LinkedHashSet<ModuleVersion>();

  /** The versions of the modules on the class path. */
  public static synchronized ModuleVersions get() {
    if (_instance == null) {
      ModuleVersions versions = new ModuleVersions();
      try {
        Enumeration<URL> urls = ModuleVersions.class.getClassLoader().getResources(ModuleVersion.RESOURCE);
        while (urls.hasMoreElements()) {
          versions.add(ModuleVersion.loadModuleVersion(urls.nextElement()));
        }
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      _instance = versions;
    }
    return _instance;
  }

  public void add(ModuleVersion moduleVersion) {
    _moduleVersions.add(moduleVersion);
  }

  public Set<ModuleVersion> getModuleVersions() {
    return Collections.unmodifiableSet(_moduleVersions);
  }

  public Map<Key, Set<ModuleVersion>> getModuleVersionsGrouped() {
    Map<Key, Set<ModuleVersion>> groups = new LinkedHashMap<Key, Set<ModuleVersion>>();
    for (ModuleVersion moduleVersion : _moduleVersions) {
      groups.computeIfAbsent(new Key(moduleVersion.getVersion(), moduleVersion.getCommit()), k -> new LinkedHashSet<ModuleVersion>()).add(moduleVersion);
    }
    return groups;
  }

  public static class Key {
    private final String _version;
    private final String _commit;

    public Key(String version, String commit) {
      _version = version;
      _commit = commit;
    }

    public String getVersion() {
      return _version;
    }

    public String getCommit() {
      return _commit;
    }

    public boolean equals(Object o) {
      return o instanceof Key && Objects.equals(_version, ((Key) o)._version) && Objects.equals(_commit, ((Key) o)._commit);
    }

    public int hashCode() {
      return Objects.hash(_version, _commit);
    }
  }
}
