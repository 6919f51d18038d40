package com.elnovio.testharness;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.elnovio.commons.system.smoketest.browser.BrowserAutomatorLaunchConfig;

import gw.api.system.PLLoggerCategory;

import java.util.Set;
import java.util.SortedSet;

public class BrowserAutomatorUtil {
  /** Presumed prefix of all BrowserAutomator (e.g. Selenium) properties */
  public static final String SELENIUM_PROPERTY_PREFIX = "selenium.";

  /** Special system property that is set to "true" when some other {@code System} property that starts with 'selenium.' is
   * modified, signalling that the {@link BrowserAutomatorLaunchConfig} has been reset.
   * @see #getBrowserAutomatorPropertyKeys()
   */
  public static final String SELENIUM_PROPS_MODIFIED = "selenium.props.modified";

  /**
   * Returns the complete set of System property keys that configure the BrowserAutomator, most commonly <em>Selenium</em>.
   *
   * @return sorted set of system property keys
   */
  public static SortedSet<String> getBrowserAutomatorPropertyKeys() {
    // The two base browser keys are always present even when not set as system properties.
    return ImmutableSortedSet.<String>naturalOrder().add("selenium.browser", "selenium.browser.path")
      .addAll(FluentIterable.from(System.getProperties().keySet())
        .transform(new Function<Object, String>() {
          @Override public String apply(Object key) {
            return key.toString();
          }
        })
        .filter(new Predicate<String>() {
          @Override public boolean apply(String key) {
            // The modification flag itself is excluded so setting it does not count as
            // configuration.
            return (key.startsWith(SELENIUM_PROPERTY_PREFIX) && ! key.equals(SELENIUM_PROPS_MODIFIED));
          }
        })).build();
  }

  /**
   * Call this method with the names of system properties whose value has been changed. If at least one key in
   * <tt>modifiedKeys</tt> begins with {@value #SELENIUM_PROPERTY_PREFIX}, the
   * {@link #SELENIUM_PROPS_MODIFIED} system property is set to "true" and {@link BrowserAutomatorLaunchConfig#resetBrowserAutomatorLaunchConfig()}
   * is called before returning.
   *
   * @param modifiedKeys keys of the system properties that have been modified
   */
  public static void maybeResetLaunchConfiguration(Set<String> modifiedKeys ) {
    for(String modifiedKey : modifiedKeys){
      // One selenium key is enough: the flag is set and the launch config reset once, then the
      // loop stops.
      if (modifiedKey.startsWith(SELENIUM_PROPERTY_PREFIX)) {
        PLLoggerCategory.TEST.debug("Updating {} = {}", SELENIUM_PROPS_MODIFIED, "true");
        System.setProperty(SELENIUM_PROPS_MODIFIED, "true");
        BrowserAutomatorLaunchConfig.resetBrowserAutomatorLaunchConfig();
        return;
      }
    }
  }

  // Convenience method
  public static void sleep(long millis) {
    try { Thread.sleep(millis); }
    catch (InterruptedException ignored) {
      // Restores the interrupt flag so callers can still see the interruption.
      Thread.currentThread().interrupt();
    }
  }
}
