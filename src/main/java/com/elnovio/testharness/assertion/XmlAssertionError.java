/*
 * An assertion failure that records where in an XML tree it arose: either a qualified path
 * component or a child index. Each constructor sets one and leaves the other null.
 */
package com.elnovio.testharness.assertion;

import javax.xml.namespace.QName;

import junit.framework.AssertionFailedError;

public class XmlAssertionError extends AssertionFailedError {
  private QName _pathComponent;
  private Integer _childNumber;

  public XmlAssertionError( QName pathComponent ) {
    _pathComponent = pathComponent;
  }

  public XmlAssertionError( int childNumber ) {
    _childNumber = childNumber;
  }

  public QName getPathComponent() {
    return _pathComponent;
  }

  public Integer getChildNumber() {
    return _childNumber;
  }
}
