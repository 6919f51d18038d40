// Stand-in for the platform's access to the configuration files of the modules.
package com.elnovio.commons.config;

import java.io.File;
import java.util.List;

public interface IConfigFileAccess {
  File getModuleRoot(String moduleName);

  List<String> getAllModuleNames();

  /** The file at the relative path in the last module that has it, or in the first module when none has it. */
  File getFile(String relativePath);

  /** The directory at the relative path in each module. */
  List<File> getDirs(String relativePath);
}
