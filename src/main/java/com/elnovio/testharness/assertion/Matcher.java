package com.elnovio.testharness.assertion;

import org.apache.commons.collections.Predicate;

/**
 * A predicate that can describe what it expects, for use in failure messages.
 */
public interface Matcher extends Predicate {
  /**
   * Appends the expectation to the buffer and returns that same buffer, so calls can be chained in
   * failure messages.
   */
  public StringBuilder describe(StringBuilder buffer);
}
