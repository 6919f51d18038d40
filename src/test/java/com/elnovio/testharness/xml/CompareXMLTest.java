package com.elnovio.testharness.xml;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The subset check: each expected child needs a result child of its own, after the one the child before it matched;
 * the result may hold other children between them.
 */
public class CompareXMLTest {
  @Test
  public void eachExpectedChildNeedsAResultChildOfItsOwn() {
    CompareXML.assertExpectedIsSubset("<r><a/><b/></r>", "<r><x/><a/><c/><b/></r>");
    try {
      CompareXML.assertExpectedIsSubset("<r><a/><a/></r>", "<r><x/><a/><y/></r>");
      fail("one result child can't match two expected children");
    } catch (AssertionError expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("No matching element found in resulting xml."));
    }
  }
}
