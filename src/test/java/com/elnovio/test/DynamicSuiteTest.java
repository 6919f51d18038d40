package com.elnovio.test;

import static org.junit.Assert.assertEquals;

import com.elnovio.test.dynamicsample.AllSamples;
import com.elnovio.test.dynamicsample.TopLevelSamples;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * DynamicSuite runs the classes named *Test of its setup class's package and subpackages, without the ones marked
 * NonUnitTestClass; NonRecursive leaves the subpackages out.
 */
public class DynamicSuiteTest {
  @Test
  public void runsTheTestClassesOfThePackage() {
    Result result = JUnitCore.runClasses(AllSamples.class);

    // 3 = ParsingTest's two tests plus sub.FormattingTest's one. ExcludedTest is marked
    // NonUnitTestClass and does not count.
    assertEquals(3, result.getRunCount());
    assertEquals(0, result.getFailureCount());
  }

  @Test
  public void nonRecursiveLeavesTheSubpackagesOut() {
    // Only ParsingTest's two tests: FormattingTest lies in a subpackage.
    assertEquals(2, JUnitCore.runClasses(TopLevelSamples.class).getRunCount());
  }
}
