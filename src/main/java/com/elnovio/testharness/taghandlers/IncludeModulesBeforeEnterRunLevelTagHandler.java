/*
 * Works like IncludeModulesTagHandler, but takes the module names from the
 * IncludeModulesBeforeEnterRunLevel annotation and does not set the
 * disable.permanent.config.checker property. The inherited restoreDependencies undoes the setup.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.testharness.TestingFrameworkUtil;

import gw.testharness.IncludeModulesBeforeEnterRunLevel;
import gw.testharness.TestBase;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class IncludeModulesBeforeEnterRunLevelTagHandler extends IncludeModulesTagHandler
{

  @Override
  public void replaceDependencies(TestBase test)
  {
    final IncludeModulesBeforeEnterRunLevel includeModulesDef = TestingFrameworkUtil.getAnnotation(test, IncludeModulesBeforeEnterRunLevel.class);
    ArrayList<File> includeModuleRoots = makeIncludeModuleRoots(test, includeModulesDef.value());
    super.init(includeModuleRoots);
  }
}
