/*
 * Swaps a test's PCFs for ones from the current directory, as set by its @CustomPCFs annotation,
 * then reverts to the real PCFs, delegating both steps to RealPCFsTagHandler.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.testharness.annotations.CustomPCFs;

import gw.testharness.TestBase;

/**
 * Executes the @CustomPCFs annotation on tests.
 */
public class CustomPCFsTagHandler 
    implements EnvironmentTagHandler, ImInUrConfig {

  public void replaceDependencies( TestBase test ) {
    RealPCFsTagHandler.useCurrentDirPCFs( test, test.getAnnotation( CustomPCFs.class ) );
  }

  public void restoreDependencies( TestBase test ) {
    // The test argument is ignored, so the revert is the same whatever annotation the test
    // carried.
    RealPCFsTagHandler.useRealPCFs();
  }

  public Priority getPriority() {
    return EnvironmentTagHandler.Priority.NORMAL;
  }


}
