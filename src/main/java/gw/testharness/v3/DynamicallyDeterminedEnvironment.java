/*
 * A test environment that marks itself as dynamically determined and requires at most one
 * property, the app URL.
 */
package gw.testharness.v3;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

class DynamicallyDeterminedEnvironment extends PLTestEnvironment {

  public DynamicallyDeterminedEnvironment() {
  }

  @Override
  public boolean isDynamicallyDeterminedEnvironment() {
    return true;
  }

  @Override
  public Map<String, String> getRequiredProperties() {
    // The URL is passed through only when the system property is set; otherwise the empty map
    // requires nothing.
    final String appUrl = System.getProperty(PLSuite.APP_URL_PROPERTY);
    if(appUrl != null) {
      return ImmutableMap.of(PLSuite.APP_URL_PROPERTY, appUrl);
    } else {
      return ImmutableMap.of();
    }
  }
}
