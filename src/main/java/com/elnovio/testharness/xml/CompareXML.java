package com.elnovio.testharness.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.apache.commons.lang.ObjectUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static assertions that compare XML as DOM trees and report mismatches through JUnit's
 * Assert.fail, so every failure surfaces as an AssertionFailedError.
 */
public class CompareXML {
  /**
   * Compare the two passed in XML strings. An assertion error will be thrown if the strings are not equal (order of child
   * elements matters, but order of attributes does not).
   *
   * @param expectedString the XML string that is expected
   * @param resultString   the XML string that results from the test
   */
  public static void assertEquals(String expectedString, String resultString) {
    // A string that fails to parse fails the test inside parseXMLString, so the cast never sees an
    // unparsable input.
    Document expected = parseXMLString(expectedString);
    Document result = parseXMLString(resultString);
    CompareXML.assertEquals(expected, result);
  }

  /**
   * Compare the passed in XML document and XML string. An assertion error will be thrown if they are not equal (order of
   * child elements matters, but order of attributes does not).
   *
   * @param expected     the expected XML document
   * @param resultString the XML string that results from the test
   */
  public static void assertEquals(Document expected, String resultString) {
    Document result = parseXMLString(resultString);
    CompareXML.assertEquals(expected, result);
  }

  /**
   * Compare the passed in XML string and XML document. An assertion error will be thrown if they are not equal (order of
   * child elements matters, but order of attributes does not).
   *
   * @param expectedString the expected XML string
   * @param result         the XML document that results from the test
   */
  public static void assertEquals(String expectedString, Document result) {
    Document expected = parseXMLString(expectedString);
    CompareXML.assertEquals(expected, result);
  }

  /**
   * Compare the two passed in XML documents. An assertion error will be thrown if the documents are not equal (order of
   * child elements matters, but order of attributes does not).
   *
   * @param expected the expected XML structure
   * @param result   the XML structure that results from the test
   */
  public static void assertEquals(Document expected, Document result) {
    Element expectedTop = expected.getDocumentElement();
    Element resultTop = result.getDocumentElement();
    // Only the document elements are compared, so prologs, comments and processing instructions
    // outside the root element are ignored.
    assertEqualElements(expectedTop, resultTop);
  }

  public static void assertExpectedIsSubset(String expectedString, String resultString) {
    Document expected = parseXMLString(expectedString);
    Document result = parseXMLString(resultString);
    CompareXML.assertExpectedIsSubset(expected, result);
  }

  public static void assertExpectedIsSubset(Document expected, String resultString) {
    Document result = parseXMLString(resultString);
    CompareXML.assertExpectedIsSubset(expected, result);
  }

  public static void assertExpectedIsSubset(String expectedString, Document result) {
    Document expected = parseXMLString(expectedString);
    CompareXML.assertExpectedIsSubset(expected, result);
  }

  /**
   * Passes when every attribute and child in expected has a match in result; result may carry
   * extra attributes and trailing children.
   */
  public static void assertExpectedIsSubset(Document expected, Document result) {
    Element expectedTop = expected.getDocumentElement();
    Element resultTop = result.getDocumentElement();
    assertExpectedElementsIsSubset(expectedTop, resultTop);
  }

  /**
   * Compare the passed in XML string with the passed in element. An assertion error will be thrown if they are not equal
   * (order of child elements matters, but order of attributes does not). This method compares two elements, not the entire documents.
   *
   * @param expectedString  the XML tree that is expected
   * @param resultingString the XML tree that results from the test
   */
  public static void assertEqualElements(String expectedString, Element resultingString) {
    Document expected = parseXMLString(expectedString);
    assertEqualElements(expected.getDocumentElement(), resultingString);
  }

  /**
   * Compare the passed in elements. An assertion error will be thrown if the elements are not equal (order of child
   * elements matters, but order of attributes does not). If this method returns without error, then this implies that
   * the two elements have the same XML tree.
   *
   * @param expected the XML tree that is expected
   * @param result   the XML tree that results from the test
   */
  public static void assertEqualElements(Element expected, Element result) {
    // Tag names are compared as returned by getTagName, prefix included, and the factory is left
    // at its default namespace handling, so prefixes must match literally.
    if (!expected.getTagName().equals(result.getTagName())) {
      failOnElement(expected, result, "Tag name does not match");
    }

    assertEqualAttributes(expected, result, expected.getAttributes(), result.getAttributes());
    assertEqualChildren(expected, result, expected.getChildNodes(), result.getChildNodes());
  }

  public static void assertExpectedElementsIsSubset(String expectedString, Element resultingString) {
    Document expected = parseXMLString(expectedString);
    assertExpectedElementsIsSubset(expected.getDocumentElement(), resultingString);
  }

  /**
   * Same tag rule as assertEqualElements, but attributes and children of result only need to cover
   * those of expected.
   */
  public static void assertExpectedElementsIsSubset(Element expected, Element result) {
    if (!expected.getTagName().equals(result.getTagName())) {
      failOnElement(expected, result, "Tag name does not match");
    }

    assertExpectedAttributesIsSubset(expected, result, expected.getAttributes(), result.getAttributes());
    assertExpectedChildrenIsSubset(expected, result, expected.getChildNodes(), result.getChildNodes());
  }

  /**
   * Convert the passed in XML string into a DOM document.
   *
   * @param xmlString the XML string to be converted
   *
   * @return a DOM document corresponding to the passed in XML string
   */
  public static Document parseXMLString(String xmlString) {
    try {
      // A new factory is built on every call, so parser settings never carry over between calls.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities or load external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // With these features off, a DOCTYPE that points at external entities or DTDs does not cause
      // files or network resources to be read while parsing test data.
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse(new InputSource(new StringReader(xmlString)));
    } catch (SAXException e) {
      // Assert.fail throws, so the trailing return null is only there to satisfy the compiler.
      Assert.fail("Unable to parse XML: " + e);
    } catch (IOException e) {
      Assert.fail("IO exception reading from String: " + e);
    } catch (ParserConfigurationException e) {
      Assert.fail("No XML parser available: " + e);
    }

    return null;
  }

  /**
   * Compare the passed in attribute maps. An assertion error will be thrown if the attribute maps are not the same.
   */
  private static void assertEqualAttributes(Element expectedElement, Element resultElement, NamedNodeMap expected,
      NamedNodeMap result) {

    // The count check makes the name lookup below enough for equality: if counts match and every
    // expected name is found with the same value, the sets are equal in any order.
    if (expected.getLength() != result.getLength()) {
      failOnElement(expectedElement, resultElement, "Number of attributes does not match");
    }

    for (int attrIdx = 0, n = expected.getLength(); attrIdx < n; ++attrIdx) {
      Attr expectedAttr = (Attr) expected.item(attrIdx);
      Attr resultAttr = (Attr) result.getNamedItem(expectedAttr.getName());

      // ObjectUtils.equals treats two null values as equal, so the comparison cannot throw on a
      // missing value.
      if ((resultAttr == null) || !ObjectUtils.equals(expectedAttr.getValue(), resultAttr.getValue())) {
        failOnElement(expectedElement, resultElement, "Attribute " + expectedAttr.getName() + " does not match");
      }
    }
  }

  private static void assertExpectedAttributesIsSubset(Element expectedElement, Element resultElement, NamedNodeMap expected,
      NamedNodeMap result) {

    // Fails only when expected has more attributes than result; extra attributes in result are
    // allowed.
    if (expected.getLength() > result.getLength()) {
      failOnElement(expectedElement, resultElement, "Number of attributes does not match");
    }

    for (int attrIdx = 0, n = expected.getLength(); attrIdx < n; ++attrIdx) {
      Attr expectedAttr = (Attr) expected.item(attrIdx);
      Attr resultAttr = (Attr) result.getNamedItem(expectedAttr.getName());

      if ((resultAttr == null) || !ObjectUtils.equals(expectedAttr.getValue(), resultAttr.getValue())) {
        failOnElement(expectedElement, resultElement, "Attribute " + expectedAttr.getName() + " does not match");
      }
    }
  }

  private static void assertExpectedChildrenIsSubset(Element expectedElement, Element resultElement, NodeList expected,
      NodeList result) {
    // Fails when exactly one of the lists is null. When both are null, the getLength call below
    // throws NullPointerException.
    if (expected == null ^ result == null) {
      failOnElement(expectedElement, resultElement, "Does not have the expected child elements");
    }

    if (expected.getLength() > result.getLength()) {
      failOnElement(expectedElement, resultElement, "Has different numbers of child elements. Expected: "
          + expected.getLength() + " Actual: " + result.getLength());
    }

    // Each expected child is tried against the result children after the one the previous expected
    // child matched, so the expected children must appear in order and each result child matches
    // at most one of them. For example, when expected child 0 matches result child 2, expected
    // child 1 can only match result child 3 or a later one.
    int nextResultChildIdx = 0;
    for (int childIdx = 0, n = expected.getLength(); childIdx < n; ++childIdx) {
      Node expectedChild = expected.item(childIdx);
      boolean bMatch = false;

      // The first passing result child is taken; the failures of the candidates before it are
      // only printed.
      for (int resultChildIdx = nextResultChildIdx, m = result.getLength(); resultChildIdx < m; ++resultChildIdx) {
        try {
          Node resultChild = result.item(resultChildIdx);

          if (expectedChild instanceof Text) {
            Text text = (Text) expectedChild;
            // Text beside other children, such as whitespace between elements in a pretty-printed
            // expected document, needs a result text node with the same data.
            if(n != 1 && !(resultChild instanceof Text)) {
              failOnElement(expectedElement, resultElement, "Contains unexpected text: " + text.getData());
            }

            if (!(resultChild instanceof Text)) {
              failOnElement(expectedElement, resultElement, "Does not contain a text element");
            } else {
              if (!text.getData().equals(((Text) resultChild).getData())) {
                failOnElement(expectedElement, resultElement,
                    "Text contents do not match: " + text.getData() + " != " + ((Text) resultChild).getData());
              }
            }
          } else if ((expectedChild instanceof Element) && (resultChild instanceof Element)) {
            assertExpectedElementsIsSubset((Element) expectedChild, (Element) resultChild);
          } else {
            failOnElement(expectedElement, resultElement, "Unexpected children: " + expectedChild + " and "
                + resultChild);
          }

          bMatch = true;
          nextResultChildIdx = resultChildIdx + 1;
          break;
        } catch (Throwable t) {
          System.out.println(t.getMessage());
        }
      }

      if (!bMatch) {
        // This cast throws ClassCastException when the unmatched expected child is a text node
        // rather than an element.
        Assert.fail("Error on element " + elementToString((Element) expectedChild)
            + ": No matching element found in resulting xml.");
      }
    }
  }

  /**
   * Compare the passed in child lists. An assertion error will be thrown if the child lists are not the same.
   * If the results of this assertion call passes, that implies that the two elements have the same children.
   */
  private static void assertEqualChildren(Element expectedElement, Element resultElement, NodeList expected,
      NodeList result) {
    // Fails when exactly one of the lists is null. When both are null, the getLength call below
    // throws NullPointerException.
    if (expected == null ^ result == null) {
      failOnElement(expectedElement, resultElement, "Does not have the expected child elements");
    }

    // Children are compared by position after this check, so reordered or extra children fail.
    // Whitespace text nodes count as children too.
    if (expected.getLength() != result.getLength()) {
      failOnElement(expectedElement, resultElement, "Has different numbers of child elements, expected "
          + expected.getLength() + " but got " + result.getLength());
    }

    for (int childIdx = 0, n = expected.getLength(); childIdx < n; ++childIdx) {
      Node expectedChild = expected.item(childIdx);
      Node resultChild = result.item(childIdx);
      if (expectedChild instanceof Text) {
        Text text = (Text) expectedChild;
        // As in the subset check, a text child beside other children needs a text node at the
        // same position in result.
        if(n != 1 && !(resultChild instanceof Text)) {
          failOnElement(expectedElement, resultElement, "Contains unexpected text: " + text.getData());
        }

        if (!(resultChild instanceof Text)) {
          failOnElement(expectedElement, resultElement, "Does not contain a text element");
        } else {
          if (!text.getData().equals(((Text) resultChild).getData())) {
            failOnElement(expectedElement, resultElement,
                "Text contents do not match: " + text.getData() + " != " + ((Text) resultChild).getData());
          }
        }
      } else if ((expectedChild instanceof Element) && (resultChild instanceof Element)) {
        // Recurses depth first and stops at the first mismatch, since failOnElement throws.
        assertEqualElements((Element) expectedChild, (Element) resultChild);
      } else {
        failOnElement(expectedElement, resultElement, "Unexpected children: " + expectedChild + " and "
            + resultChild);
      }
    }
  }

  /**
   * Assert.fail throws, so no caller continues after this call.
   */
  private static void failOnElement(Element expectedElement, Element resultElement, String message) {
    Assert.fail("Error on element " + elementToString(expectedElement) + " vs " + elementToString(resultElement) + ": "
        + message);
  }
  
  /**
   * Builds a one-level summary for failure messages: the element's full attributes, then each
   * child element shown only by tag and its name or type attribute. Text children are left out.
   */
  private static String elementToString(Element element) {
    StringBuffer resultBuffer = new StringBuffer();
    
    resultBuffer.append('<');
    resultBuffer.append(element.getTagName());
    
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0, n = attributes.getLength(); i < n; ++i) {
      Attr attribute = (Attr) attributes.item(i);
      resultBuffer.append(' ');
      resultBuffer.append(attribute.getName());
      resultBuffer.append("='");
      resultBuffer.append(attribute.getValue());
      resultBuffer.append("'");
    }
    
    resultBuffer.append('>');
    
    NodeList children = element.getChildNodes();
    for (int childIdx = 0, n = children.getLength(); childIdx < n; ++childIdx) {
      Node child = children.item(childIdx);
      if(child instanceof Element) {
        Element childElement = (Element)child;
        resultBuffer.append('<');
        resultBuffer.append(childElement.getTagName());
        // getAttribute returns an empty string for a missing attribute, so the length checks stand
        // for a presence test; name takes priority over type.
        String name = childElement.getAttribute("name");
        String type = childElement.getAttribute("type");
        if(name.length() > 0) {
          resultBuffer.append(" name='");
          resultBuffer.append(name);
          resultBuffer.append("'");
        } else if (type.length() > 0) {
          resultBuffer.append(" type='");
          resultBuffer.append(type);
          resultBuffer.append("'");          
        }
        resultBuffer.append("...>");
      }
    }
    
    resultBuffer.append("</");
    resultBuffer.append(element.getTagName());
    resultBuffer.append('>');
    
    return resultBuffer.toString();
  }
}
