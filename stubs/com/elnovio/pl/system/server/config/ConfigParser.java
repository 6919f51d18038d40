// Stand-in for the platform's parser of its configuration files: a database element's dbtype and the jdbc-url of its dbcp-connection-pool.
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConfigParser {
  public static DatabaseXMLNode parseDatabase(String xml, String description) {
    try {
      Element database = DocumentBuilderFactory.newInstance().newDocumentBuilder()
              .parse(new InputSource(new StringReader(xml))).getDocumentElement();
      NodeList pools = database.getElementsByTagName("dbcp-connection-pool");
      String jdbcURL = pools.getLength() == 0 ? null : ((Element) pools.item(0)).getAttribute("jdbc-url");
      String dbtype = database.getAttribute("dbtype");
      return new DatabaseXMLNode(dbtype.isEmpty() ? null : dbtype, jdbcURL);
    } catch (Exception e) {
      throw new IllegalArgumentException("Could not parse " + description + ": " + e.getMessage(), e);
    }
  }
}
