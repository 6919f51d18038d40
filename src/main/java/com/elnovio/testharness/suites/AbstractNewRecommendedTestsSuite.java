/*
 * Builds a suite of new-style tests affected by the opened files. It gathers test types for opened
 * test sources and for tests named after opened classes. It then keeps only those assignable to
 * TestBase and tied to the subclass's product. Java types are added as classes, and all other
 * types go through the Gosu-aware suite util, whose Gosu repositories are registered when that
 * util is created.
 */
package com.elnovio.testharness.suites;

import com.elnovio.testharness.GosuAwareSuiteUtil;
import com.elnovio.testharness.NewTestElnovioSuite;
import com.elnovio.testharness.SuiteUtil;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.testharness.ProductType;
import gw.testharness.TestBase;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;

public abstract class AbstractNewRecommendedTestsSuite extends AbstractRecommendedTestsSuite {

  /**
   * Supplies the product passed to NewTestElnovioSuite.isProductUnderTest when each gathered type
   * is filtered.
   */
  protected abstract ProductType getProductType();

  public Test getSuite() throws Exception
    {
    populateP4OpenedList();

    Set<IType> testSet = new HashSet<IType>();
    System.out.println("Adding checked out tests:");
    addCheckedOutTests(testSet);
    System.out.println("Adding guessed tests based on name:");
    addGuessedTests(testSet);

    // The set drops duplicates, so a test found both as an opened test and as a guessed test is
    // added only once.
    for (IType type : testSet) {
      if (isNewTest(type) && isThisProduct(type)) {
        if (type instanceof IJavaType) {
          Class testClass = ((IJavaType) type).getIntrinsicClass();
          getSuiteUtil().addClassToSuite(testClass);
        } else {
          getSuiteUtil().addTestSuite(type);
        }
      }
    }
    return suiteUtil.getTestSuite();
    }

  @Override
  protected SuiteUtil createSuiteUtil() {
    GosuAwareSuiteUtil suiteUtil = new GosuAwareSuiteUtil();
    suiteUtil.registerGosuRepositories();
    return suiteUtil;
  }

  private GosuAwareSuiteUtil getSuiteUtil() {
    // The cast holds because createSuiteUtil, overridden above, is what filled suiteUtil.
    return (GosuAwareSuiteUtil) this.suiteUtil;
  }

  private boolean isNewTest(IType testType) {
    IType nmTestBase = TypeSystem.get(TestBase.class);
    return TypeUtil.isNominallyOrStructurallyAssignable(nmTestBase, testType);
  }

  private boolean isThisProduct(IType testType) {
    return NewTestElnovioSuite.isProductUnderTest(getProductType(), testType);
  }

}
