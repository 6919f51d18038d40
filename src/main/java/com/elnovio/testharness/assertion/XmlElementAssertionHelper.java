/*
 * Assertion helper for XmlElement values that overrides isEqualTo to delegate to the XML test
 * framework's AssertThat comparison.
 */
package com.elnovio.testharness.assertion;

import gw.internal.xml.testframework.assertions.AssertThat;
import gw.xml.XmlElement;

public class XmlElementAssertionHelper
    extends ObjectAssertionHelper<XmlElement, XmlElementAssertionHelper > {
  public XmlElementAssertionHelper( XmlElement xml ) {
    super(xml);
  }

  @Override
  public void isEqualTo(XmlElement expected) {
    AssertThat._xml( _value).isEqualTo( expected );
  }
}
