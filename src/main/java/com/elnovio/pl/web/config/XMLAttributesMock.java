/*
 * Adapts a map of attribute names to values into the SAX Attributes interface. Index-based calls
 * read a key list taken from the map once, so indexes follow the map's iteration order at
 * construction. Each name serves as local name, qualified name and URI alike, and every getType
 * overload returns string.
 */
package com.elnovio.pl.web.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

class XMLAttributesMock implements Attributes {

  public XMLAttributesMock(Map attributes) {
    _attributes = attributes;
    // Keys added to the map later are missing from this list, but getLength still reads the live
    // map size, so the two can disagree.
    _attributeKeys = new ArrayList(_attributes.keySet());
  }

  public int getLength() {
    return _attributes.size();
  }

  public String getLocalName(int i) {
    return (String) _attributeKeys.get(i);
  }

  public String getQName(int i) {
    return (String) _attributeKeys.get(i);
  }

  public String getType(int i) {
    return "string"; // always assumed to be a string
  }

  public String getURI(int i) {
    return (String) _attributeKeys.get(i);
  }

  /**
   * Index to key, then key to value, so it matches the name returned by getQName at the same
   * index.
   */
  public String getValue(int i) {
    return (String) _attributes.get(_attributeKeys.get(i));
  }

  public int getIndex(String qName) {
    return _attributeKeys.indexOf(qName);
  }

  public String getType(String qName) {
    return "string"; // always assumed to be a string
  }

  public String getValue(String qName) {
    return (String) _attributes.get(qName);
  }

  /**
   * The URI argument is ignored; only the local name is matched, giving -1 when absent.
   */
  public int getIndex(String uri, String localName) {
    return _attributeKeys.indexOf(localName);
  }

  public String getType(String uri, String localName) {
    return "string"; // always assumed to be a string
  }

  public String getValue(String uri, String localName) {
    return (String) _attributes.get(localName);
  }

  private Map _attributes = new HashMap();
  private List _attributeKeys = new ArrayList();

}
