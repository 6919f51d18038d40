/*
 * Base for helpers on HttpFragment values: passes the description and value to
 * ObjectAssertionHelper and makes isEqualTo and isNotEqualTo throw UnsupportedOperationException
 * until a subclass overrides them.
 */
package com.elnovio.testharness.assertion;

import gw.internal.xml.ws.http.fragment.HttpFragment;

/**
 * Abstract class that represents a common operations on assert helpers for http fragment objects.
 */
public abstract class HttpFragmentAssertionHelper<T extends HttpFragment, A extends HttpFragmentAssertionHelper> extends ObjectAssertionHelper<T, HttpFragmentAssertionHelper<T, A>> {

  public HttpFragmentAssertionHelper(String description, T value) {
    super(description, value);
  }

  public HttpFragmentAssertionHelper(T value) {
    super(value);
  }

  @Override
  public void isEqualTo(T expected) {
    // Keeps the inherited equality check from being used on fragments.
    throw new UnsupportedOperationException("Should be overridden by subclasses");
  }

  @Override
  public void isNotEqualTo(T expected) {
    throw new UnsupportedOperationException("Should be overridden by subclasses");
  }
}
