/*
 * Compares two HTTP media types part by part, not as whole objects. It checks the type, then the
 * subtype, then the parameter lists, and each fragment goes to a fresh helper from
 * AssertionHelperFactory.
 */
package com.elnovio.testharness.assertion;

import gw.internal.xml.ws.http.fragment.HttpMediaType;
import gw.internal.xml.ws.http.fragment.HttpParameter;

import java.util.List;

public class HttpMediaTypeAssertionHelper extends HttpFragmentAssertionHelper<HttpMediaType,HttpMediaTypeAssertionHelper> {
  public HttpMediaTypeAssertionHelper(String description, HttpMediaType value) {
    super(description, value);
  }

  public HttpMediaTypeAssertionHelper(HttpMediaType value) {
    super(value);
  }

  @Override
  public void isEqualTo(HttpMediaType expected) {
    new AssertionHelperFactory().httpFragment(_value.getType()).isEqualTo(expected.getType());
    new AssertionHelperFactory().httpFragment(_value.getSubtype()).isEqualTo(expected.getSubtype());
    List<HttpParameter> expectedParameters = expected.getParameters();
    List<HttpParameter> actualParameters = _value.getParameters();
    // Parameters are paired by position. Actual index i is compared with expected index i, so the
    // same parameters in a different order do not match.
    new AssertionHelperFactory().list(actualParameters).hasSize(expected.getParameters().size());
    for (int i = 0; i < actualParameters.size(); i++) {
      HttpParameter expectedParameter = expectedParameters.get(i);
      HttpParameter actualParameter = actualParameters.get(i);
      new AssertionHelperFactory().httpFragment(actualParameter).isEqualTo(expectedParameter);
    }
  }
}
