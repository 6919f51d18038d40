package com.elnovio.testharness.suites;

import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.AbstractSuiteUtil;
import com.elnovio.testharness.AbstractTestEnvironment;
import com.elnovio.testharness.SuiteUtil;
import com.elnovio.testharness.TestClassFilter;

import gw.testharness.ProductType;

import junit.framework.Test;
import junit.framework.TestCase;

/**
 * The constructor sets a JVM-wide property and restores the class path as a side effect, and it
 * does this for every suite that is created.
 */
public abstract class ElnovioSuite extends TestCase implements TestClassFilter {

  public ElnovioSuite() {
    System.setProperty("server.running.tests.in.suite", "true");
    ClasspathHelper.restoreJavaClassPath();
  }

  protected String[] addBasePackages(String[] packages) {
    // This must match the four entries that are added below.
    int numbase = 4;
    String[] allpackages = new String[packages.length + numbase];
    // Add in the base packages.

    System.arraycopy(packages, 0, allpackages, 0, packages.length);
    allpackages[packages.length] = "gw.api";
    allpackages[packages.length + 1] = "com.elnovio.studio";
    allpackages[packages.length + 2] = "com.elnovio.testharness";
    allpackages[packages.length + 3] = "com.elnovio.tools";

    return (allpackages);
  }

  protected abstract String[] getPackages();

  /**
   * Override getSuiteUtil or this method.
   *
   * @return the specifc suite util for the particular applicaton.
   */
  protected abstract SuiteUtil getAppSuiteUtil();

  /**
   * Returns the SuiteUtil that will be used to collect the classes
   * and generate the suite. 
   * Sub-classes will typically want to create a specific instance of
   * SuiteUtil to collect and instantize the classes appropriate.
   * The default behavior is to return the result from getAppSuiteUtil
   * @return SuiteUtil
   */
  protected SuiteUtil getSuiteUtil() {
    return getAppSuiteUtil();
  }

  /**
   * This method can be used by sub-classes to get a chance to filter
   * out specific test classes.
   * This method will be passed a potential test class.
   * Sub-classes may implement this method to allow them to filter
   * out additional test classes.
   * The sub class may return false for any test classes that they
   * do not wish to be included.
   * @param testClass the potential test class
   * @return boolean
   */
  public boolean shouldIncludeClass(Class testClass) {
    return true;
  }

  public static boolean isInsideIntelliJ() {
    // The IntelliJ check can be turned off by setting gw.override.intellij to true.
    boolean isInsideIntelliJ = System.getProperty("java.class.path", "notset").indexOf("idea_rt.jar") != -1;
    boolean overrideInsideIntelliJ = Boolean.getBoolean("gw.override.intellij");
    return isInsideIntelliJ && !overrideInsideIntelliJ;
  }

  /**
   * Get the suite to be run.
   * Sub-classes will typically override this class an create a SuiteUtil to
   * collect the tests they want to run and return the framework suite(s).
   *
   * @return the TestSuite to be run.
   */
  protected Test getSuite() {
    // Each filter adds matching classes from the same package list into one SuiteUtil, and the
    // combined result is built at the end.
    SuiteUtil suiteutil = getSuiteUtil();
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.ServerTestClassFilter(this));
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.RemoteTestClassFilter(this));
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.MetadataTestClassFilter(this));
    return suiteutil.getTestSuite();
  }

  /**
   * Get the metadata suite to be run.
   *
   * @return the metadata TestSuite
   */
  protected Test getMetadataSuite() {
    SuiteUtil suiteutil = getSuiteUtil();
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.MetadataTestClassFilter(this));
    return suiteutil.getTestSuite();
  }

  protected Test getServerSuite() {
    SuiteUtil suiteutil = getSuiteUtil();
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.ServerTestClassFilter(this));
    return suiteutil.getTestSuite();
  }

  protected Test getRemoteSuite() {
    SuiteUtil suiteutil = getSuiteUtil();
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.RemoteTestClassFilter(this));
    return suiteutil.getTestSuite();
  }

  /**
   * Get the suite of server and remote tests to be run.
   *
   * @return the TestSuite to be run.
   */
  protected Test getServerAndRemoteSuite() {
    SuiteUtil suiteutil = getSuiteUtil();
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.ServerTestClassFilter(this));
    suiteutil.addPackagesToSet(getPackages(), true, new AbstractSuiteUtil.RemoteTestClassFilter(this));
    return suiteutil.getTestSuite();
  }

  protected boolean isTestForCurrentProduct( Class testClass ) {
    ProductType productType = AbstractTestEnvironment.getProductType(testClass);
    // Tests with an Unknown product type are also included. Comparing the product code to the app
    // code ignores case.
    return Version.getAppCode().equalsIgnoreCase(productType.toString()) || productType == ProductType.Unknown;
  }
}
