/*
 * Compares a token-or-quoted-string fragment with an expected one by getText alone, through the
 * factory's string helper. Any other state the objects hold plays no part.
 */
package com.elnovio.testharness.assertion;

import gw.internal.xml.ws.http.fragment.HttpTokenOrQuotedString;

public class HttpTokenOrQuotedStringAssertionHelper extends HttpFragmentAssertionHelper<HttpTokenOrQuotedString,HttpTokenOrQuotedStringAssertionHelper> {
  public HttpTokenOrQuotedStringAssertionHelper(String description, HttpTokenOrQuotedString value) {
    super(description, value);
  }

  public HttpTokenOrQuotedStringAssertionHelper(HttpTokenOrQuotedString value) {
    super(value);
  }

  @Override
  public void isEqualTo(HttpTokenOrQuotedString expected) {
    new AssertionHelperFactory().string(_value.getText()).isEqualTo(expected.getText());
  }
}
