/*
 * Builds a suite of old-style tests affected by the opened files. Candidate types come from three
 * passes into one set: opened test sources, tests named after opened classes, and a subclass
 * heuristic. Only Java types are kept, and name filters plus shouldIncludeTest drop more. Classes
 * assignable to AbstractNewMetadataTest are held back and appended after a property-setting test.
 * allowTestPostProcessing gets the last look before the suite is returned, and the opened* helpers
 * let heuristics search strOpened for path fragments.
 */
package com.elnovio.testharness.suites;

import com.elnovio.testharness.AbstractNewMetadataTest;
import com.elnovio.testharness.DoNotRunInHarnessTest;
import com.elnovio.testharness.SuiteUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.testharness.ProductType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;

public abstract class AbstractOldRecommendedTestsSuite extends AbstractRecommendedTestsSuite
{
  protected abstract boolean shouldIncludeTest(Class testClass);

  /**
   * Receives the same set the two earlier passes filled, so adding a type that is already present
   * has no effect.
   */
  protected abstract void addTestsByHeuristic(Set<IType> testSet) throws Exception;

  /**
   * Called to allow additional post processing of the tests once all of the
   * tests have been found.
   * Sub classes may override this method to provide any post processing of the
   * tests.
   *
   * @param suiteutil This allows us to modify the tests as the finishing
   *  steps.
   */
  public void allowTestPostProcessing(SuiteUtil suiteutil) {
  }

  public Test getSuite() throws Exception
  {
    populateP4OpenedList();

    Set<IType> testSet = new HashSet<IType>();
    System.out.println("Adding checked out tests:");
    addCheckedOutTests(testSet);
    System.out.println("Adding guessed tests based on name:");
    addGuessedTests(testSet);
    System.out.println("Adding additional tests based on which files are checked out:");
    addTestsByHeuristic(testSet);

    Set<Class> testSetMockDB = new HashSet<Class>();

    // Non-Java types in the set are skipped silently, unlike name-filtered classes, which are
    // logged.
    for (IType type : testSet) {
      if (type instanceof IJavaType) {
        IJavaType javaType = (IJavaType) type;
        Class clazz = javaType.getIntrinsicClass();

        // Smoke tests and recommended suites are excluded
        if (!clazz.getName().endsWith("SmokeTestsTest") && clazz.getName().indexOf("Recommended") == -1 && shouldIncludeTest(clazz)) {
          // Metadata tests are not added here; they go in later, after the property-setting test.
          if (AbstractNewMetadataTest.class.isAssignableFrom(clazz)) {
            testSetMockDB.add(clazz);
          } else {
            suiteUtil.addClassToSuite(clazz);
          }
        } else {
          System.out.println("The following test was excluded from the suite: " + clazz.getName());
        }
      }
    }

    // The property-setting test is added only when at least one metadata test was found, and it
    // goes directly ahead of those tests.
    if (!testSetMockDB.isEmpty()) {
      suiteUtil.addTest(new SetUseRealDBPropertyTest());
      for (Iterator iter = testSetMockDB.iterator(); iter.hasNext();) {
        Class clazz = (Class) iter.next();
        suiteUtil.addClassToSuite(clazz);
      }
    }

    // Runs after every test is in suiteUtil, so overrides see the full suite contents.
    allowTestPostProcessing( suiteUtil );
    return suiteUtil.getTestSuite();
  }

  /**
   * Checks the Gosu type of a Java class with isTestType, meaning it must be assignable to ITest
   * and not abstract.
   */
  protected boolean isTestClass(Class clazz)
  {
    return isTestType(TypeSystem.get(clazz));
  }

  /**
   * A single-method test case that sets the com.elnovio.userealdb system property to true when it
   * runs. Because it is a non-static inner class, each instance is bound to its enclosing suite.
   */
  public class SetUseRealDBPropertyTest extends TestCase implements DoNotRunInHarnessTest
  {
    public SetUseRealDBPropertyTest()
    {
      super("testSetUseRealDBProperty");
    }

    public void testSetUseRealDBProperty()
    {
      System.setProperty("com.elnovio.userealdb", "true");
      System.out.println("Now running mock database test with real database.");
    }
  };

  /**
   * Each opened* check is a plain substring search over strOpened. For example, an opened
   * FooAction.java makes both this check and openedActionFiles true.
   */
  protected boolean openedJavaFiles()
  {
    return strOpened.indexOf(".java") != -1;
  }

  protected boolean openedJSPFiles()
  {
    return strOpened.indexOf(".jsp") != -1;
  }

  protected boolean openedXMLFiles()
  {
    return strOpened.indexOf(".xml") != -1;
  }

  protected boolean openedPebblesFiles()
  {
    return strOpened.indexOf(".pcf") != -1;
  }

  /**
   * True when any opened path lies under config/web/struts/actions or names tiles-defs.xml.
   */
  protected boolean openedStrutsConfigFiles()
  {
    return strOpened.indexOf("config/web/struts/actions") != -1
        || strOpened.indexOf("tiles-defs.xml") != -1;
  }

  protected boolean openedActionFiles()
  {
    return strOpened.indexOf("Action.java") != -1;
  }

  protected boolean openedPermissionMatrix()
  {
    return strOpened.indexOf("web-permission-matrix.xml") != -1;
  }

  protected boolean openedWebClientConfigFiles()
  {
    return strOpened.indexOf("web-client-config") != -1;
  }

  protected boolean openedPermissionDefsFiles()
  {
    return strOpened.indexOf("tl_pl_security.xml") != -1
        || strOpened.indexOf("PermissionKeys.java") != -1
        || strOpened.indexOf("SecurityHandler.java") != -1
        || strOpened.indexOf("security-config.xml") != -1;
  }

  /**
   * Matches the metadata or extensions directories only when the slashes on both sides appear in
   * strOpened.
   */
  protected boolean openedMetadataFiles()
  {
    return strOpened.indexOf("/config/metadata/") != -1
        || strOpened.indexOf("/config/extensions/") != -1;
  }

  @Override
  protected SuiteUtil createSuiteUtil() {
    return new SuiteUtil();
  }

  protected abstract ProductType getProductType();

  /**
   * A SuiteUtil that also records, in the caller's set, the Gosu type of every class added to it.
   */
  class SuiteUtilHelper extends SuiteUtil
  {
    private Set<IType> _testSet;

    public SuiteUtilHelper( Class clazz, Set<IType> testSet )
    {
      _testSet = testSet;
    }

    @Override
    public void addClassToSuite(Class clazz)
    {
      _testSet.add( TypeSystem.get( clazz ) );
      super.addClassToSuite( clazz );
    }
  }
}
