/*
 * Builds test suites, making sure configuration and Gosu are initialized when constructed and
 * deleting any leftover hung file. shuffleAndRepeatTest runs every test method of a class several
 * times in random order.
 */
package com.elnovio.testharness;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.modules.ConfigFileAccess;

import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;
import gw.test.TestClassHelper;
import gw.test.TestSpec;

import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestSuite;

public class SuiteUtil extends AbstractSuiteUtil {
  public SuiteUtil() {
    if (ConfigFileAccess.INSTANCE.get() == null) {
      ConfigFileAccess.init();
    }
    if (!GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).isInitialized()) {
      GosuInitHelper.initGosu();
    }
    //Delete hung file, if it exists.
    TestEnvironment.INSTANCE.get().getHungFile().delete();
  }
  
  public static TestSuite shuffleAndRepeatTest(Class<? extends TestCase> testClass, int cycles) {
    List<String> uniqueMethods = TestSpec.extractTestMethods(testClass);
    // Repeats the method list to cycles times its length: methods [a, b] with cycles 3 give a, b,
    // a, b, a, b before the shuffle; cycles 0 gives an empty suite.
    List<String> allMethods = Lists.newArrayList(Iterables.limit(Iterables.cycle(uniqueMethods), cycles * uniqueMethods.size()));
    // Shuffle the methods so we get some randomness from run-to-run
    Collections.shuffle(allMethods);
    SuiteUtil util = new SuiteUtil();
    util.addTest(TestClassHelper.createTestSuite(testClass, allMethods));
    return util.getTestSuite();
  } 
  
}
