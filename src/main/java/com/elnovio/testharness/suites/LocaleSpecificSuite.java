/*
 * Restricts the new-test suite to tests whose tags match a locale. It does this by passing a
 * one-entry locale map to ModuleModeTagHandler before applying the inherited filters.
 */
package com.elnovio.testharness.suites;

import com.elnovio.testharness.NewTestElnovioSuite;
import com.elnovio.testharness.taghandlers.ModuleModeTagHandler;

import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.Map;

public abstract class LocaleSpecificSuite extends NewTestElnovioSuite
{
  protected LocaleSpecificSuite() {
    setShouldIncludeNewTests(true);
  }

  @Override
  public boolean shouldIncludeClass( Class testClass ) {
    Map<String, String> tags = getLocaleTag();
    boolean rtn = ModuleModeTagHandler.shouldIncludeClass(testClass, tags, false);
    // Short-circuits: the inherited class filter runs only if the locale tag check passed.
    rtn = rtn && super.shouldIncludeClass(testClass);
    return rtn;
  }

  @Override
  public boolean shouldIncludeType( IType testClass ) {
    Map<String, String> tags = getLocaleTag();
    boolean rtn = ModuleModeTagHandler.shouldIncludeType(testClass, tags, false);
    rtn = rtn && super.shouldIncludeType(testClass);
    return rtn;
  }

  /**
   * Built fresh on each call, so the mode.locale property is re-read for every class or type
   * checked.
   */
  private Map<String, String> getLocaleTag() {
    String locale = locale();
    Map<String, String> tags = new HashMap<String, String>();
    tags.put("locale", locale);
    return tags;
  }

  /**
   * Subclasses may change the default locale for the suite by overriding this method
   * @return The locale string to use when running the tests.
   */
  protected String locale() {
    String locale = System.getProperty("mode.locale");
    // With no mode.locale property set, the map holds locale=en_US.
    return (locale == null) ? "en_US" : locale;
  }

}
