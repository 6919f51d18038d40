// Stand-in for the platform's XML test assertions: two XML values are equal when they serialize alike.
package gw.internal.xml.testframework.assertions;

import gw.xml.XmlElement;
import gw.xml.XmlTypeInstance;

import junit.framework.Assert;

public class AssertThat {
  public static XmlAssert _xml(XmlElement actual) {
    return new XmlAssert(actual.asUTFString());
  }

  public static XmlAssert _xml(XmlTypeInstance actual) {
    return new XmlAssert(actual.getElement().asUTFString());
  }

  public static class XmlAssert {
    private final String _actual;

    XmlAssert(String actual) {
      _actual = actual;
    }

    public void isEqualTo(XmlElement expected) {
      Assert.assertEquals(expected.asUTFString(), _actual);
    }

    public void isEqualTo(XmlTypeInstance expected) {
      Assert.assertEquals(expected.getElement().asUTFString(), _actual);
    }
  }
}
