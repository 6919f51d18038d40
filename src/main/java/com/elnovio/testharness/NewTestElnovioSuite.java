package com.elnovio.testharness;

import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.suites.ElnovioSuite;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.testharness.DatabaseDDLTest;
import gw.testharness.DatabaseForTest;
import gw.testharness.MultiAppTest;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.TestBase;
import gw.testharness.Upgrade;

import java.io.File;
import java.util.List;

import junit.framework.Test;

public abstract class NewTestElnovioSuite extends ElnovioSuite implements TestTypeFilter {
  /**
   * Matches names such as "FooTest.gs" or "FooTest12.gs".
   */
  protected static final String TEST_CASE_GSNAME_REGEXP = ".*Test(\\d)*\\.gs";
  /**
   * Fixed once at class load; getEnabledProductType and shouldIncludeType throw if this code is
   * not a ProductType constant.
   */
  private static final String APP_CODE = Version.getAppCode().toUpperCase();

  private boolean _shouldIncludeNewTests = false;

  /**
   * Cached for the whole JVM; a property changed after the first call is ignored.
   */
  private static DatabaseForTest dbForTest = null;
  protected GosuAwareSuiteUtil _suiteUtil;
  private boolean _preferToShutdownServerAfterTest = true;

  public void setShouldIncludeNewTests(boolean shouldIncludeNewTests)
  {
    this._shouldIncludeNewTests = shouldIncludeNewTests;
  }

  public boolean isShouldIncludeNewTests()
  {
    return _shouldIncludeNewTests;
  }

  @Override
  public boolean shouldIncludeClass(Class testClass) {
    boolean rtn = super.shouldIncludeClass(testClass);

    // Each check short-circuits, so later checks run only for classes that passed the earlier
    // ones.
    rtn = rtn && RunInDatabaseTestUtil.shouldIncludeForDB(testClass);
    // Classes that extend TestBase are kept only when new tests are switched on.
    rtn = rtn && (_shouldIncludeNewTests || !TestBase.class.isAssignableFrom(testClass));
    rtn = rtn && isTestForCurrentProduct(testClass);

    // Exclude specific tests.
    rtn = rtn && !testClass.getName().endsWith(".GeneratedSourceIsUpToDateTest");
    rtn = rtn && !testClass.getName().endsWith(".ExternalEntityJarUpToDateTest");
    rtn = rtn && !testClass.getName().endsWith(".PlatformStagingTableFailsToStartAppTest");
    rtn = rtn && !testClass.getName().endsWith(".PlatformStagingTableSafelyStartAppTest");


    return rtn;
  }

  /**
   * Return the current database in use. The current database is controlled by the system property
   * "gw.&lt;app code&gt;.env"; if it is missing or invalid, H2 is used.
   *
   * @return the database in use
   */
  public static DatabaseForTest getCurrentDB() {
    if (dbForTest == null) {
      String dbProp = "gw." + APP_CODE.toLowerCase() + ".env";
      String db = System.getProperty(dbProp);
      if (db == null) {
        System.err.println("===== WARNING =====");
        System.err.println("===== The System Property '" + dbProp
          + "' does not exist, using the H2 database for testing.");
        System.err.println("===== WARNING =====");
        dbForTest = DatabaseForTest.h2;
      } else {
        try {
          // Enum lookup is case-sensitive; the value must match a constant name exactly.
          dbForTest = DatabaseForTest.valueOf(db);
        } catch (IllegalArgumentException ex) {
          //retry without the suffix starting at the first '_'
          if (db.indexOf('_') != -1) {
            // Keeps only the text before the first underscore, e.g. "oracle_11" becomes "oracle".
            db = db.substring(0, db.indexOf('_'));
            try {
              dbForTest = DatabaseForTest.valueOf(db);
            } catch (IllegalArgumentException ex2) {
              //still not valid, fall back below
            }
          }
          if (dbForTest == null) {
            System.err.println("===== ERROR =====");
            System.err.println("===== Invalid database system property value: property='" + dbProp + "', value='"
              + db + "'; assuming H2 db");
            System.err.println("===== ERROR =====");
            dbForTest = DatabaseForTest.h2;
          }
        }
      }
    }
    return dbForTest;
  }

  @Override
  public boolean shouldIncludeType(IType testClass) {
    if (!RunInDatabaseTestUtil.shouldIncludeForDB(testClass)) {
      //does not match currently enabled database
      return false;
    }

    //not the enabled product type
    return (_shouldIncludeNewTests ||
      !TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(TestBase.class), testClass)) &&
      (isProductUnderTest(ProductType.valueOf(APP_CODE), testClass));
  }

  /**
   * @deprecated Do not implement or use this; it always throws.
   */
  @Deprecated
  final protected ProductType getProduct() {
    throw new UnsupportedOperationException("This should not longer be implemented or used for anything.");
  }

  /**
   * Returns the packages searched for tests.
   */
  @Override
  final protected String[] getPackages() {
    // The trailing comma adds no element; the array has two packages.
    return new String[]{"com.elnovio", "gw",};
  }

  @Override
  protected GosuAwareSuiteUtil getAppSuiteUtil() {
    if (_suiteUtil == null) {
      _suiteUtil = new GosuAwareSuiteUtil();
    }
    return _suiteUtil;
  }

  @Override
  protected GosuAwareSuiteUtil getSuiteUtil() {
    // The cast assumes the parent returns the instance made by getAppSuiteUtil.
    return (GosuAwareSuiteUtil) super.getSuiteUtil();
  }

  /**
   * Returns the suite instance of the test suite to be executed. This suite contains the tests of the packages and the gosu test directories
   */
  protected Test getNewSuite() {
    GosuAwareSuiteUtil suiteutil = getSuiteUtil();
    suiteutil.setPreferToShutdownServerAfterTest(_preferToShutdownServerAfterTest);
    // The filter wraps this suite, so shouldIncludeClass and shouldIncludeType decide membership.
    TestTypeFilter classFilter = new AllTestClassFilter(this);

    suiteutil.addPackagesToSet(getPackages(), true, classFilter);

    suiteutil.addGosuPackagesToSet(getGosuTestDirectories(), classFilter);

    return suiteutil.getTestSuite();
  }

  /**
   * Returns the suite instance of the test suite to be executed. This suite contains only the tests of the gosu test directories
   */
  protected Test getGosuOnlySuite() {
    GosuAwareSuiteUtil suiteutil = getSuiteUtil();
    suiteutil.setPreferToShutdownServerAfterTest(_preferToShutdownServerAfterTest);
    AllTestClassFilter classFilter = new AllTestClassFilter(this);

    suiteutil.addGosuPackageToSuite(getGosuTestDirectories(), classFilter);

    return suiteutil.getTestSuite();
  }

  final protected List<File> getGosuTestDirectories() {
    return getSuiteUtil().getDefaultTestDirsForProduct();
  }

  public static class AllTestClassFilter implements TestClassFilter, TestTypeFilter {
    private final TestTypeFilter _filter;

    public AllTestClassFilter(TestTypeFilter filter) {
      _filter = filter;
    }

    public boolean shouldIncludeClass(Class testClass) {
      // A null delegate accepts every class and type.
      return _filter == null || _filter.shouldIncludeClass(testClass);
    }

    public boolean shouldIncludeType(IType type) {
      return _filter == null || _filter.shouldIncludeType(type);
    }
  }


  protected static boolean isUpgradeTest(Class testClass) {
    return testClass.getAnnotation(Upgrade.class) != null;
  }

  protected static boolean isUpgradeTest(IType type) {
    return TestingFrameworkUtil.getTestAnnotation(type, Upgrade.class) != null;
  }

  protected static boolean isMultiAppTest(Class testClass) {
    return testClass.getAnnotation(MultiAppTest.class) != null;
  }

  protected static boolean isMultiAppTest(IType type) {
    return TestingFrameworkUtil.getTestAnnotation(type, MultiAppTest.class) != null;
  }

  protected static boolean isDatabaseDDLTest(IType type) {
    return TestingFrameworkUtil.getTestAnnotation(type, DatabaseDDLTest.class) != null;
  }

  protected static boolean isDatabaseDDLTest(Class testClass) {
    return testClass.getAnnotation(DatabaseDDLTest.class) != null;
  }

  protected void setPreferToShutdownServerAfterTest(boolean preferToShotdownServerAfterTest) {
    _preferToShutdownServerAfterTest = preferToShotdownServerAfterTest;
  }


  /*
 * This method retrieves the ProductUnderTest annotation, if any, from the annotated type. It then evaluates whether the annotated type is designated for the specified
 * product. Without the annotation, the type is designated for the enabled product.
 *
 * @param productType -
 * The type of product that is under test.
 *
 * @param testClass -
 * The type to be evaluated.
 *
 * @return - true if the annotated type is designated for the specified product and false otherwise.
 */
  public static boolean isProductUnderTest(ProductType productType, IType testClass) {
    ProductUnderTest annotation = TestingFrameworkUtil.getTestAnnotation(testClass, ProductUnderTest.class);
    if (annotation != null) {
      for (ProductType registered : annotation.value()) {
        // ALL matches any product; an annotation with an empty list matches none.
        if ((registered == ProductType.ALL) || (registered == productType)) {
          return true;
        }
      }
      return false;
    } else {
      // Without the annotation the answer depends only on productType, not on the type itself.
      return productType.equals(getEnabledProductType());
    }
  }

  /**
   * Retrieve the ProductType for this type: the single product named by its ProductUnderTest annotation, otherwise the enabled product type.
   */
  public static ProductType getProductCode(IType type) {
    ProductType productcode;
    ProductUnderTest annotation = TestingFrameworkUtil.getTestAnnotation(type, ProductUnderTest.class);
    // Only a single explicit product is returned; several products or ALL fall back to the enabled
    // product.
    if ((annotation != null) && (annotation.value().length == 1) && (annotation.value()[0] != ProductType.ALL)) {
      productcode = annotation.value()[0];
    } else {
      productcode = getEnabledProductType();
    }
    return productcode;
  }

  public static ProductType getProductCode(Class type) {
    ProductType productcode;
    ProductUnderTest annotation = TestingFrameworkUtil.getTestAnnotation(type, ProductUnderTest.class);
    if ((annotation != null) && (annotation.value().length == 1) && (annotation.value()[0] != ProductType.ALL)) {
      productcode = annotation.value()[0];
    } else {
      productcode = getEnabledProductType();
    }
    return productcode;
  }

  /**
   * Returns the enabled ProductType based on the application code of the running version.
   */
  public static ProductType getEnabledProductType() {
    return ProductType.valueOf(APP_CODE);
  }

  public static TestEnvironment getTestEnvironment() {
    return TestEnvironment.INSTANCE.get();
  }
}
