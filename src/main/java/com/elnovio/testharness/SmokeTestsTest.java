package com.elnovio.testharness;

public interface SmokeTestsTest {

  /**
   * Pattern for script paths that count as smoke tests, together with the file extension below.
   */
  String SMOKE_TEST_MATCH_REGEXP = ".*/DEV/.*";
  String SMOKE_TEST_FILE_EXTENSION = ".txt";

  String[] getSmokeTestScriptDirs();

  String[] getTestsToRun();

  String[] getTestsToExclude();

  TestEnvironment getTestEnvironment();

  boolean shouldFilterTest(String s);

  int getNumberOfTestClasses();

}
