/*
 * Resolves XML namespace prefixes to URIs and back from one fixed two-way map built at
 * construction, so both directions of the NamespaceContext lookup read the same bindings. The
 * standard xml and xmlns bindings are always added to the caller's entries.
 */
package com.elnovio.testharness.xml;

import com.google.common.base.MoreObjects;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A simple namespace context.
 */
public class SimpleNamespaceContext implements NamespaceContext {
  private final BiMap<String, String> _prefixToUri;

  /**
   * new SimpleNamespaceContext(Collections.singletonMap(prefix, uri)).
   */
  public SimpleNamespaceContext(String prefix, String uri) {
    this(Collections.singletonMap(prefix, uri));
  }

  /**
   * Constructor.
   *
   * @param prefixToUri prefix to namespace map
   */
  public SimpleNamespaceContext(Map<String, String> prefixToUri) {
    // Guava's builder rejects a duplicate key or value when build() runs. A caller map that binds
    // xml or xmlns, or binds two prefixes to one URI, therefore throws here.
    _prefixToUri = ImmutableBiMap.<String, String>builder().putAll(prefixToUri)
        .put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI).put(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI)
        .build();
  }

  @Override
  public String getNamespaceURI(String prefix) {
    if (prefix == null) throw new IllegalArgumentException();
    return MoreObjects.firstNonNull(_prefixToUri.get(prefix), "");
  }

  @Override
  public String getPrefix(String namespaceURI) {
    if (namespaceURI == null) throw new IllegalArgumentException();
    return _prefixToUri.inverse().get(namespaceURI);
  }

  @Override
  public Iterator getPrefixes(String namespaceURI) {
    return Iterators.forArray(getPrefix(namespaceURI));
  }
}
