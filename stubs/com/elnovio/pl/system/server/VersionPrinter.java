// Stand-in for the platform's printer of module versions: a line "version, commit: module, module" per group.
package com.elnovio.pl.system.server;

import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class VersionPrinter {
  public static String moduleVersionsString(ModuleVersions moduleVersions) {
    StringJoiner lines = new StringJoiner("\n");
    for (Map.Entry<ModuleVersions.Key, Set<ModuleVersion>> group : moduleVersions.getModuleVersionsGrouped().entrySet()) {
      StringJoiner names = new StringJoiner(", ");
      for (ModuleVersion moduleVersion : group.getValue()) {
        names.add(moduleVersion.getModuleName());
      }
      lines.add(group.getKey().getVersion() + ", " + group.getKey().getCommit() + ": " + names);
    }
    return lines.toString();
  }
}
