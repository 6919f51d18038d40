/*
 * Callback that decides whether a given test class is included.
 */
package com.elnovio.testharness;

public interface TestClassFilter {
  public boolean shouldIncludeClass(Class testClass);
}
