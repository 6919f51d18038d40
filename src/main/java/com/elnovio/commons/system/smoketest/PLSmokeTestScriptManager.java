package com.elnovio.commons.system.smoketest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the directories that the smoke test scripts of a run are read from.
 */
public class PLSmokeTestScriptManager {

  private final List<File> _scriptDirs;

  private PLSmokeTestScriptManager(List<File> scriptDirs) {
    // A read-only view over the list built in createInstance, which nothing else holds. Paths are
    // not checked for existence.
    _scriptDirs = Collections.unmodifiableList(scriptDirs);
  }

  public static PLSmokeTestScriptManager createInstance(String[] scriptDirs) {
    List<File> dirs = new ArrayList<File>();
    for (String scriptDir : scriptDirs) {
      dirs.add(new File(scriptDir));
    }
    return new PLSmokeTestScriptManager(dirs);
  }
}
