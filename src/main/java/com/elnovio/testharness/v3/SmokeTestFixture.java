/*
 * Adds two things to the server fixture: a thread-local bundle cleanup after each test method, and
 * an assertion that the smoke test helper's current page name matches an expected name. The
 * expected name is built from a page type and optional card names.
 */
package com.elnovio.testharness.v3;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;

import gw.api.test.TestClass;
import gw.lang.reflect.IType;
import gw.testharness.ISmokeTestHelper;

import junit.framework.Assert;

public class SmokeTestFixture extends ServerTestFixture {

  public SmokeTestFixture(TestClass test)
  {
    super(test);
  }

  /**
   * Clears the ThreadLocalBundleProvider after each test method.
   */
  @Override
  public void afterMethod(Throwable possibleException)
  {
    // The finally block makes sure the base cleanup still runs if clearing the provider throws.
    // That cleanup destroys the PCF verification context and flushes the cluster channel.
    try
    {
      ThreadLocalBundleProvider.clear();
    }
    finally
    {
      super.afterMethod(possibleException);
    }
  }

  public void assertOnPage(ISmokeTestHelper smokeTestHelper, IType pageType, String... cardNames){
    Assert.assertTrue("Expected to be on " + getPageName(pageType, cardNames) + ", but was on " + smokeTestHelper.getCurrentPageName(),
        isOnPage(smokeTestHelper, pageType, cardNames));
  }

  private boolean isOnPage(ISmokeTestHelper smokeTestHelper, IType pageType, String... cardNames){
    return getPageName(pageType, cardNames).equals(smokeTestHelper.getCurrentPageName());
  }

  /**
   * For example, a page type with relative name "Desktop" and cards "Summary" and "Notes" gives
   * "Desktop/Summary/Notes". With no card names it gives just "Desktop".
   */
  private String getPageName(IType pageType, String... cardNames){
    StringBuilder buf = new StringBuilder(pageType.getRelativeName());
    for(String cardName : cardNames){
      buf.append("/").append(cardName);
    }
    return buf.toString();
  }

}
