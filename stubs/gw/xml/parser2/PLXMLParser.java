// Stand-in for the platform's XML parser (the JDK's DOM parser underneath).
package gw.xml.parser2;

import gw.xml.IReadOnlyXMLNode;
import gw.xml.SimpleXMLNodeFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class PLXMLParser {
  private final SimpleXMLNodeFactory _factory;

  public PLXMLParser(SimpleXMLNodeFactory factory) {
    _factory = factory;
  }

  public IReadOnlyXMLNode parseFile(File file) {
    try (InputStream in = new FileInputStream(file)) {
      return parseInputStream(in, file.getPath());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The root element of the document the stream holds; the name is used in messages. */
  public IReadOnlyXMLNode parseInputStream(InputStream in, String name) {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      InputSource source = new InputSource(in);
      source.setSystemId(name);
      return _factory.createNode(dbf.newDocumentBuilder().parse(source).getDocumentElement());
    } catch (Exception e) {
      throw new RuntimeException("Could not parse " + name, e);
    }
  }

  /** The root element of the file; its child elements named in the map are read as nodes of the mapped classes. */
  public static PLXMLNode parseFile(java.util.Map<String, Class<? extends PLXMLNode>> nodeMap, File file) {
    try {
      PLXMLNode root = new PLXMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
      root.setNodeMap(nodeMap);
      return root;
    } catch (Exception e) {
      throw new RuntimeException("Could not parse " + file, e);
    }
  }
}
