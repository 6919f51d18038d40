package com.elnovio.testharness.assertion;

import gw.fs.IFile;
import gw.pl.util.ExceptionUtil;
import gw.util.StreamUtil;
import gw.xml.IReadOnlyXMLNode;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import junit.framework.Assert;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Assertions on a parsed XML node; XPath checks work on the node's UTF text form, which is parsed
 * again for each query.
 */
public class XMLAssertionHelper extends ObjectAssertionHelper<IReadOnlyXMLNode, XMLAssertionHelper > {
  /**
   * One XPath instance is kept per helper; an XPath object is not thread-safe, so a helper must
   * not be shared across threads.
   */
  private final XPath _xpath = XPathFactory.newInstance().newXPath();

  public XMLAssertionHelper( File xml ) {
    this(parse(xml));
  }
  public XMLAssertionHelper( String xml ) {
    this(parse(xml));
  }
  public XMLAssertionHelper( TFile xml ) throws TIoException {
    this(parse( xml.load() ));
  }
  public XMLAssertionHelper( IReadOnlyXMLNode xml ) {
    super(xml);
  }
  public XMLAssertionHelper( IFile xml ) throws IOException {
    this(parse( xml.openInputStream() ));
  }

  @Override
  public void isEqualTo(IReadOnlyXMLNode expected) {
    Assert.assertEquals(expected.asUTFString(), _value.asUTFString());
  }

  public void isEqualTo( String expected ) {
    isEqualTo( parse(expected) );
  }

  public XMLAssertionHelper hasElementName( String name) {
    Assert.assertEquals(name, _value.getElementName());
    return this;
  }

  public XMLAssertionHelper hasAttribute(String name, String value) {
    // The attribute value is placed inside single quotes, so a value that itself holds an
    // apostrophe makes the expression invalid and ends in RuntimeException.
    Assert.assertTrue("Did not find attribute " + name + "=\"" + value + "\" in XML:\n" + asString(), hasResults(getElementNameQueryExpression() + "[@" + name + "='" + value + "']"));
    return this;
  }
  public XMLAssertionHelper doesNotHaveAttribute(String name) {
    Assert.assertFalse("Found attribute " + name + " in XML:\n" + asString(), hasResults(getElementNameQueryExpression() + "[@" + name + "]"));
    return this;
  }

  /**
   * The query is taken relative to the root element, e.g. "a/b" becomes
   * "*[local-name()='root']/a/b" for a root named root.
   */
  public XMLAssertionHelper hasDescendant( String xPathQuery ) {
    return assertXPath( xPathQuery, true );
  }

  public XMLAssertionHelper doesNotHaveDescendant( String xPathQuery ) {
    return assertXPath( xPathQuery, false );
  }

  // Matches the root element by local name so that namespaced documents match as well
  private String getElementNameQueryExpression() {
    return "*[local-name()='" + _value.getElementName() + "']";
  }

  private XMLAssertionHelper assertXPath(String xPathQuery, boolean expectsResults) {
    // The message inserts "no " only when results were expected, so it reads "returned no results"
    // or "returned results" to match the failure.
    Assert.assertTrue("Query \"" + xPathQuery + "\" returned " + (expectsResults ? "no " : "") + "results for XML:\n" + asString(),
      hasResults(getElementNameQueryExpression() + "/" + xPathQuery) == expectsResults);

    return this;
  }

  private boolean hasResults( String xPathExpr ) {
    try {
      // The expression is wrapped in count(), so the string result is a whole number such as "0"
      // or "3" and can be parsed as an int.
      String result = getXpath().evaluate("count(" + xPathExpr + ")", asInputSource());
      return Integer.parseInt(result) > 0;
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  private InputSource asInputSource() {
    return new InputSource(new StringReader(asString()));
  }

  /**
   * All three parse helpers build a fresh parser for each call; the cast assumes the simple node
   * factory yields PLXMLNode instances.
   */
  private static PLXMLNode parse( File f ) {
    return (PLXMLNode) new PLXMLParser(new SimpleXMLNodeFactory()).parseFile( f );
  }

  private static PLXMLNode parse( String s ) {
    InputStream is = StreamUtil.getStringInputStream(s);
    return parse(is);
  }

  private static PLXMLNode parse( InputStream is ) {
    // "test" is passed to the parser along with the stream as its name.
    return (PLXMLNode) new PLXMLParser(new SimpleXMLNodeFactory()).parseInputStream(is, "test");
  }

  private String asString() {
    return _value.asUTFString();
  }

  /**
   * Evaluates the given XPath against the root node of the XML
   *
   * @param xPathQuery the XPath query
   *
   * @return the matching value evaluated from the XML
   */
  public int evalXPathAsInteger( String xPathQuery ) {
    return evalXPathAsInteger( xPathQuery, _value );
  }

  /**
   * Evaluates the given XPath against the given context node of the XML
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return the matching value evaluated from the XML
   */
  public int evalXPathAsInteger( String xPathQuery, IReadOnlyXMLNode context ) {
    try {
      // XPath NUMBER yields a Double; intValue truncates, so 2.9 becomes 2 and NaN (for example
      // from a missing node) becomes 0.
      return ((Number)getXpath().evaluate( xPathQuery, asInputSource(context), XPathConstants.NUMBER )).intValue();
    }
    catch( XPathExpressionException e ) {
      // throwUnchecked always throws, so the following return only satisfies the compiler; the
      // same holds in the other evalXPath methods.
      ExceptionUtil.throwUnchecked( e );
      return 0;
    }
  }

  /**
   * Evaluates the given XPath against the root node of the XML
   *
   * @param xPathQuery the XPath query
   *
   * @return the matching value evaluated from the XML
   */
  public double evalXPathAsDouble( String xPathQuery ) {
    return evalXPathAsDouble( xPathQuery, _value );
  }

  /**
   * Evaluates the given XPath against the given context node of the XML
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return the matching value evaluated from the XML
   */
  public double evalXPathAsDouble( String xPathQuery, IReadOnlyXMLNode context ) {
    try {
      return ((Number)getXpath().evaluate( xPathQuery, asInputSource(context), XPathConstants.NUMBER )).doubleValue();
    }
    catch( XPathExpressionException e ) {
      ExceptionUtil.throwUnchecked( e );
      return 0.0d;
    }
  }

  /**
   * Evaluates the given XPath against the root node of the XML
   *
   * @param xPathQuery the XPath query
   *
   * @return the matching value evaluated from the XML
   */
  public String evalXPathAsString( String xPathQuery ) {
    return evalXPathAsString( xPathQuery, _value );
  }

  /**
   * Evaluates the given XPath against the given context node of the XML
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return the matching value evaluated from the XML
   */
  public String evalXPathAsString( String xPathQuery, IReadOnlyXMLNode context ) {
    try {
      // A query that matches nothing yields the empty string, not null.
      return (String)getXpath().evaluate( xPathQuery, asInputSource(context), XPathConstants.STRING );
    }
    catch( XPathExpressionException e ) {
      ExceptionUtil.throwUnchecked( e );
      return null;
    }
  }

  /**
   * Evaluates the given XPath against the root node of the XML
   *
   * @param xPathQuery the XPath query
   *
   * @return true if the XPath evaluated to "true", otherwise false
   */
  public boolean evalXPathAsBoolean( String xPathQuery ) {
    return evalXPathAsBoolean( xPathQuery, _value );
  }

  /**
   * Evaluates the given XPath against the given context node of the XML
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return true if the XPath evaluated to "true", otherwise false
   */
  public boolean evalXPathAsBoolean( String xPathQuery, IReadOnlyXMLNode context ) {
    try {
      // Boolean conversion follows XPath rules: a non-empty node set, a non-zero number or a
      // non-empty string is true.
      return (Boolean) getXpath().evaluate( xPathQuery, asInputSource(context), XPathConstants.BOOLEAN );
    }
    catch( XPathExpressionException e ) {
      ExceptionUtil.throwUnchecked( e );
      return false;
    }
  }

  /**
   * Evaluates the given XPath against the root node of the XML
   *
   * @param xPathQuery the XPath query
   *
   * @return the {@link NodeList} resulting from evaluating the XPath
   */
  public NodeList evalXPathAsNodeSet( String xPathQuery ) {
    return evalXPathAsNodeSet( xPathQuery, _value );
  }

  /**
   * Evaluates the given XPath against the given context node of the XML
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return the {@link NodeList} resulting from evaluating the XPath in the given context
   */
  public NodeList evalXPathAsNodeSet( String xPathQuery, IReadOnlyXMLNode context ) {
    try {
      return (NodeList) getXpath().evaluate( xPathQuery, asInputSource(context), XPathConstants.NODESET );
    }
    catch( XPathExpressionException e ) {
      ExceptionUtil.throwUnchecked( e );
      return null;
    }
  }

  /**
   * Evaluates the given XPath against the root node of the XML
   *
   * @param xPathQuery the XPath query
   *
   * @return the {@link Node} resulting from evaluating the XPath
   */
  public Node evalXPathAsNode( String xPathQuery ) {
    return evalXPathAsNode( xPathQuery, _value );
  }

  /**
   * Evaluates the given XPath against the given context node of the XML
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return the {@link Node} resulting from evaluating the XPath in the given context
   */
  public Node evalXPathAsNode( String xPathQuery, IReadOnlyXMLNode context ) {
    try {
      // The returned DOM node belongs to a document parsed from the context's text, not to the
      // IReadOnlyXMLNode passed in.
      return (Node) getXpath().evaluate( xPathQuery, asInputSource(context), XPathConstants.NODE );
    }
    catch( XPathExpressionException e ) {
      ExceptionUtil.throwUnchecked( e );
      return null;
    }
  }

  /**
   * <p>Asserts that the given XPath against the root node of the XML
   * equals the given expectation</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param expectedResult the value that the XPath query is expected to
   * result in
   * @param xPathQuery the XPath query
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathEqualTo( int expectedResult, String xPathQuery ) {
    return isXPathEqualTo(expectedResult, xPathQuery, _value );
  }

  /**
   * <p>Asserts that the given XPath against the given context node of the
   * XML equals the given expectation</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param expectedResult the value that the XPath query is expected to
   * result in
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathEqualTo( int expectedResult, String xPathQuery, IReadOnlyXMLNode context ) {
    int result = evalXPathAsInteger( xPathQuery, context );
    if( result != expectedResult ) {
      // The failure message shows the context's XML, which may be a subtree rather than the whole
      // document.
      fail( "Query \"" + xPathQuery +  "\": expected " + expectedResult + ", got " + result + " for XML:\n" + context.asUTFString());
    }

    return this;
  }

  /**
   * <p>Asserts that the given XPath against the root node of the XML
   * equals the given expectation</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param expectedResult the value that the XPath query is expected to
   * result in
   * @param xPathQuery the XPath query
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathEqualTo( String expectedResult, String xPathQuery ) {
    return isXPathEqualTo( expectedResult, xPathQuery, _value );
  }

  /**
   * <p>Asserts that the given XPath against the given context node of the
   * XML equals the given expectation</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param expectedResult the value that the XPath query is expected to
   * result in
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathEqualTo( String expectedResult, String xPathQuery, IReadOnlyXMLNode context ) {
    String result = evalXPathAsString( xPathQuery, context );
    // StringUtils.equals treats two nulls as equal and does not throw on null.
    if( !StringUtils.equals( result, expectedResult ) ) {
      fail( "Query \"" + xPathQuery +  "\": expected " + expectedResult + ", got " + result + " for XML:\n" + context.asUTFString());
    }

    return this;
  }

  /**
   * <p>Asserts that the given XPath against the root node of the XML
   * evaluates to "true"</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathTrue( String xPathQuery ) {
    return isXPathTrue(xPathQuery, _value );
  }

  /**
   * <p>Asserts that the given XPath against the given context node of the
   * XML evaluates to "true"</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathTrue( String xPathQuery, IReadOnlyXMLNode context ) {
    boolean result = evalXPathAsBoolean( xPathQuery, context );
    if( !result ) {
      fail( "Query \"" + xPathQuery +  "\": returned false for XML:\n" + context.asUTFString());
    }

    return this;
  }

  /**
   * <p>Asserts that the given XPath against the root node of the XML
   * evaluates to something other than "true"</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathFalse( String xPathQuery ) {
    return isXPathFalse( xPathQuery, _value );
  }

  /**
   * <p>Asserts that the given XPath against the given context node of the
   * XML evaluates to something other than "true"</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathFalse( String xPathQuery, IReadOnlyXMLNode context ) {
    // Fails only on a true result, so a query that matches nothing passes.
    boolean result = evalXPathAsBoolean( xPathQuery, context );
    if( result ) {
      fail( "Query \"" + xPathQuery +  "\": returned true for XML:\n" + context.asUTFString());
    }

    return this;
  }

  /**
   * <p>Asserts that evaluating the given XPath query against the root node
   * of the XML produces no results</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathEmpty( String xPathQuery ) {
    return isXPathEmpty( xPathQuery, _value );
  }

  /**
   * <p>Asserts that evaluating the given XPath query against the given
   * context node of the XML produces no results</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathEmpty( String xPathQuery, IReadOnlyXMLNode context ) {
    NodeList result = evalXPathAsNodeSet( xPathQuery, context );
    // The query must yield a node set; an expression that gives a number or string makes the
    // evaluation throw instead of returning a count.
    if( result.getLength() > 0 ) {
      fail( "Query \"" + xPathQuery +  "\": returned non-empty results for XML:\n" + context.asUTFString());
    }

    return this;
  }

  /**
   * <p>Asserts that the given XPath against the root node of the XML
   * returns node-set results</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathNotEmpty( String xPathQuery ) {
    return isXPathNotEmpty(xPathQuery, _value );
  }

  /**
   * <p>Asserts that the given XPath against the given context node of the
   * XML returns node-set results</p>
   *
   * <p>This method is chainable with other assertions on the
   * XMLAssertionHelper</p>
   *
   * @param xPathQuery the XPath query
   * @param context the context root node of the XPath query evaluation
   *
   * @return this XMLAssertionHelper
   */
  public XMLAssertionHelper isXPathNotEmpty( String xPathQuery, IReadOnlyXMLNode context ) {
    NodeList result = evalXPathAsNodeSet( xPathQuery, context );
    if( result.getLength() == 0 ) {
      fail( "Query \"" + xPathQuery +  "\": returned empty results for XML:\n" + context.asUTFString());
    }

    return this;
  }

  private InputSource asInputSource(IReadOnlyXMLNode node) {
    // The context node is serialized and parsed again, so the query's root is that node's own
    // document root rather than its place in the larger tree.
    return new InputSource( new StringReader( node.asUTFString() ) );
  }

  public XPath getXpath() {
    return _xpath;
  }

  public void eachNode(XMLNodeVisitor<IReadOnlyXMLNode> visitor) {
    _value.each(visitor);
  }
}
