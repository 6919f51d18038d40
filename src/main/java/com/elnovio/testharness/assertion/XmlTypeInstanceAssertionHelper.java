/*
 * Assertion helper for XmlTypeInstance values that overrides isEqualTo and delegates the equality
 * check to the XML test framework's AssertThat comparison.
 */
package com.elnovio.testharness.assertion;

import gw.internal.xml.testframework.assertions.AssertThat;
import gw.xml.XmlTypeInstance;

public class XmlTypeInstanceAssertionHelper
    extends ObjectAssertionHelper<XmlTypeInstance, XmlTypeInstanceAssertionHelper> {
  public XmlTypeInstanceAssertionHelper( XmlTypeInstance xml ) {
    super( xml );
  }

  @Override
  public void isEqualTo( XmlTypeInstance expectedTypeInstance ) {
    AssertThat._xml( _value).isEqualTo( expectedTypeInstance );
  }
}
