package com.elnovio.testharness.suites;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.testharness.ITest;
import com.elnovio.testharness.SuiteUtil;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

/**
 * Base class for suites chosen by which files are open in the working copy.
 */
public abstract class AbstractRecommendedTestsSuite extends TestCase
{
  protected AbstractRecommendedTestsSuite() { }

  protected List<String> listOpened = null;
  protected String strOpened = null;
  protected final SuiteUtil suiteUtil;
  {
    // The instance initializer runs before any subclass constructor body, so createSuiteUtil must
    // not depend on fields that a subclass sets.
    suiteUtil = createSuiteUtil();
  }

  /**
   * Creates a suite util on which the recommended tests will be added.
   *
   * @return the created suite util.
   */
  protected abstract SuiteUtil createSuiteUtil();

  protected boolean isTestType(IType type)
  {
    // The type must be assignable to ITest and must be concrete.
    return TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(ITest.class), type) && !type.isAbstract();
  }

  protected void addCheckedOutTests(Set<IType> testSet) {
    // Java tests first, then Gosu tests
    for (String filename : listOpened) {

      IType testType = getTestIfAny(filename, ".java", "-test/src/");
      if (testType != null) {
        testSet.add(testType);
      } else {
        testType = getTestIfAny(filename, ".gs", "/" + CommonsConfigResourceKeys.GOSU_TEST_DIR.getPath() +  "/");
        if (testType != null) {
          testSet.add(testType);
        }
      }
    }
  }

  /**
   * @param filename filename
   * @param sourceExt source extension
   * @param sourceRoot source root directory
   * @return null if no test found, otherwise returns the test
   */
  private IType getTestIfAny(String filename, String sourceExt, String sourceRoot) {
    IType result = null;
    // Only files named *Test with the given extension are considered. For example,
    // "x-test/src/a/b/FooTest.java" resolves to "a.b.FooTest".
    if (filename.endsWith("Test" + sourceExt)) {

      int rootDirStart = filename.indexOf(sourceRoot);
      if (rootDirStart != -1) {
        // strip out part of string up to and including sourceRoot
        filename = filename.substring(rootDirStart + sourceRoot.length(), filename.length());
        String classname = convertToPackage(stripSuffix(filename));

        try {
          // Any failure to resolve the type leaves the result null, so an unknown class is skipped
          // rather than failing the suite.
          IType type = TypeSystem.getByFullName(classname);

          // This is a test file
          if (isTestType(type)) {
            result = type;
            System.out.println("  " + classname);
          }

        } catch (Exception e) {
          // Didn't find the class
        }
      }
    }
    return result;
  }

  protected void addGuessedTests(Set<IType> testSet) {

    // Java sources first, then Gosu classes
    for (String filename : listOpened) {
      IType testType = getTestFromClassIfAny(filename, ".java", "/src/");
      if (testType != null) {
        testSet.add(testType);
      } else {
        testType = getTestFromClassIfAny(filename, ".gs", "/" + CommonsConfigResourceKeys.GOSU_CLASSES_DIR .getPath() + "/");
        if (testType != null) {
          testSet.add(testType);
        }
      }
    }
  }

  /**
   * @param filename filename
   * @param sourceExt source extension
   * @param sourceRoot source root directory
   * @return null if no test found, otherwise returns the test associated with the given class
   */
  private IType getTestFromClassIfAny(String filename, String sourceExt, String sourceRoot) {
    IType result = null;

    // For a non-test source, the matching test is guessed by adding the Test suffix to the class
    // name. For example, "/src/a/B.java" gives "a.BTest".
    if (filename.endsWith(sourceExt)) {
      // Skip test sources
      if (!filename.endsWith("Test" + sourceExt)) {
        // Look for the source root directory
        int rootDirStart = filename.indexOf(sourceRoot);
        if (rootDirStart != -1) {
          // strip out path up to and including source root name
          filename = filename.substring(rootDirStart + sourceRoot.length(), filename.length());
          String classname = convertToPackage(stripSuffix(filename)) + "Test"; // add test

          try {
            IType type = TypeSystem.getByFullName(classname);

            // guess that the test exist
            if (isTestType(type)) {
              result = type;
              System.out.println("  " + classname);
            }

          } catch (Exception e) {
            // Didn't find the class
          }
        }
      }
    }
    return result;
  }

  protected void populateP4OpenedList() throws IOException
  {
    throw new UnsupportedOperationException("If we're still using these tests, then this needs to be re-written to use git status");
  }

  private String stripSuffix(String filename)
  {
    // Drop the file extension
    int end = filename.lastIndexOf('.');
    if (end == -1) {
      return filename;
    }
    filename = filename.substring(0, end);
    return filename;
  }

  private static String convertToPackage(String filename)
  {
    // Convert directory structure to package
    return filename.replace('/', '.');
  }

}
