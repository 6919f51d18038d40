/*
 * Base for smoke tests that drive application pages through a smoke test helper and assert which
 * page is current. Each test instance creates its helper from a static persistent state. After
 * each test method the helper's state is saved back into that field, so the next instance picks it
 * up, and after the class the state is finalized and cleared. Navigation and dialog methods
 * delegate straight to the helper.
 */
package com.elnovio.testharness;

import com.elnovio.commons.smoketest.ISmokeTest;
import com.elnovio.commons.smoketest.ISmokeTestHelperInternal;

import gw.lang.reflect.IType;
import gw.smoketest.platform.web.MessagesElement;
import gw.smoketest.platform.web.assertions.MessagesElementAssert;
import gw.testharness.ArchiveTestBase;
import gw.testharness.ISmokeTestHelper;
import gw.testharness.RealPCFs;

import java.util.Map;

/**
 * Base class for smoke tests that drive the application's pages through an {@link ISmokeTestHelper}.
 */
@SmokeTest
@RealPCFs
public class AbstractSmokeTestBase extends ArchiveTestBase implements ISmokeTest
{
  /**
   * Built at construction from whatever state the previous test method left in _persistentState;
   * it is null for the first test of a class.
   */
  protected ISmokeTestHelper _smokeTest = SmokeTestRuntimeUtil.createInstanceForTest(new TestBaseSmokeTestHelperCallbacks(this), AbstractSmokeTestBase._persistentState);

  protected static Object _persistentState;

  @Deprecated
  public final ISmokeTestHelper getSmokeTest()
  {
    return _smokeTest;
  }

  public AbstractSmokeTestBase(String name)
  {
    super(name);
  }

  @Override
  protected void afterMethod(Throwable possibleException) throws Exception
  {
    // The state is captured before the superclass's afterMethod runs.
    _persistentState = ((ISmokeTestHelperInternal)_smokeTest).getPersistentState();
    super.afterMethod(possibleException);
  }

  @Override
  protected void afterClass() throws Exception
  {
    super.afterClass();
    // Finalized after the superclass's afterClass, then set to null so the next class starts
    // without it.
    SmokeTestRuntimeUtil.finalizePersistentState(_persistentState);
    _persistentState = null;
  }

  public void assertOnPage(IType pageType)
  {
    assertOnPage(getSmokeTest(), pageType);
  }

  public void assertOnPage(IType pageType, String... cardNames)
  {
    assertOnPage(getSmokeTest(), pageType, cardNames);
  }

  public boolean recordEveryPageTransition()
  {
    return false;
  }


  public static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      // Noop
    }
  }

  public static void assertOnPage(ISmokeTestHelper smokeTest, IType pageType, String... cardNames)
  {
    assertTrue("Expected to be on " + getPageName(pageType, cardNames) + ", but was on " + smokeTest.getCurrentPageName(),
               isOnPage(smokeTest, pageType, cardNames));
  }

  public static boolean isOnPage(ISmokeTestHelper smokeTest, IType pageType, String... cardNames)
  {
    // An exact string match against the helper's current page name, so extra or missing card names
    // make it false.
    return getPageName(pageType, cardNames).equals(smokeTest.getCurrentPageName());
  }

  /**
   * Joins the type's relative name with each card name, separated by slashes. A name "Foo" with
   * cards "A" and "B" gives "Foo/A/B"; with no cards it is just "Foo".
   */
  private static String getPageName(IType pageType, String... cardNames)
  {
    StringBuilder buf = new StringBuilder(pageType.getRelativeName());
    for (String cardName : cardNames)
    {
      buf.append("/").append(cardName);
    }
    return buf.toString();
  }

  public Object getCurrentPage()
  {
    return _smokeTest.getCurrentPage();
  }

  public Object getCurrentWorksheet()
  {
    return _smokeTest.getCurrentWorksheet();
  }

  public String dismissAndGetConfirmation()
  {
    return _smokeTest.dismissAndGetConfirmation();
  }

  public boolean isConfirmationShowing()
  {
    return _smokeTest.isConfirmationShowing();
  }

  public String dismissAndGetAlert()
  {
    return _smokeTest.dismissAndGetAlert();
  }

  public Object refreshPage()
  {
    return _smokeTest.refreshPage();
  }

  public Object goToEntryPoint(String entryPoint)
  {
    return _smokeTest.goToEntryPoint(entryPoint);
  }

  public Object goToEntryPoint(String entryPoint, Map<String, String> parameters)
  {
    return _smokeTest.goToEntryPoint(entryPoint, parameters);
  }

  public MessagesElementAssert assertThat(MessagesElement ele) {
    return new MessagesElementAssert(ele);
  }
}
