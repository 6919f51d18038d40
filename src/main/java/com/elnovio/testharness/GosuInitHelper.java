/*
 * Points the Gosu registry at the configured XML file, then reinitializes the Gosu runtime in the
 * current execution environment with the default path entries. A malformed file URL is rethrown as
 * an unchecked exception.
 */
package com.elnovio.testharness;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.util.gosu.GosuModuleUtil;

import gw.config.Registry;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GosuInitHelper {

  public static void initGosu() {
    File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
    try {
      Registry.setLocation(file.toURI().toURL());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  
    List<GosuPathEntry> pathEntries = GosuModuleUtil.createDefaultPathEntries();
    GosuInitialization gosuInit = GosuInitialization.instance(TypeSystem.getExecutionEnvironment());
    // No extra arguments are passed along with the path entries.
    gosuInit.reinitializeRuntime(pathEntries, new String[0]);
  }

}
