// Stand-in for the platform's hook that edits the modules node of a build before its modules are built.
package com.elnovio.modules;

import java.util.List;

public interface IModulesNodeUtil {
  void execute(ModulesNode modulesNode);

  void verifyBuiltModuleList(List<Module> moduleList);
}
