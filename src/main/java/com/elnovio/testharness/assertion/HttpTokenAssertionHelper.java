/*
 * Compares an HTTP token with an expected one by text alone, using the factory's string helper.
 * Two distinct token objects with equal text pass.
 */
package com.elnovio.testharness.assertion;

import gw.internal.xml.ws.http.fragment.HttpToken;

public class HttpTokenAssertionHelper extends HttpFragmentAssertionHelper<HttpToken,HttpTokenAssertionHelper> {
  public HttpTokenAssertionHelper(String description, HttpToken value) {
    super(description, value);
  }

  public HttpTokenAssertionHelper(HttpToken value) {
    super(value);
  }

  @Override
  public void isEqualTo(HttpToken expected) {
    new AssertionHelperFactory().string(_value.getText()).isEqualTo(expected.getText());
  }
}
