/*
 * Compares an HTTP parameter with an expected one using only its attribute and then its value,
 * each through the factory's fragment helper.
 */
package com.elnovio.testharness.assertion;

import gw.internal.xml.ws.http.fragment.HttpParameter;

public class HttpParameterAssertionHelper extends HttpFragmentAssertionHelper<HttpParameter,HttpParameterAssertionHelper> {
  public HttpParameterAssertionHelper(String description, HttpParameter value) {
    super(description, value);
  }

  public HttpParameterAssertionHelper(HttpParameter value) {
    super(value);
  }

  @Override
  public void isEqualTo(HttpParameter expected) {
    new AssertionHelperFactory().httpFragment(_value.getAttribute()).isEqualTo(expected.getAttribute());
    new AssertionHelperFactory().httpFragment(_value.getValue()).isEqualTo(expected.getValue());
  }
}
