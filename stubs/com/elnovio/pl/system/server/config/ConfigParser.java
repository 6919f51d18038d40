// Stand-in for the platform's parser of its configuration files: a database element's dbtype and the jdbc-url of its
// dbcp-connection-pool, a table group's name, the kind of database DDL options (by the element's name).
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

  public static Tablegroup parseTablegroup(String xml, String description) {
    Tablegroup tablegroup = new Tablegroup();
    tablegroup.setName(parse(xml, description).getAttribute("name"));
    return tablegroup;
  }

  /** The options of the database the element names: sqlserverddloptions, oracleddloptions, db2ddloptions. */
  public static Databaseddloptions parseDatabaseDDLOptions(String xml, String description) {
    String name = parse(xml, description).getTagName().toLowerCase();
    return name.startsWith("sqlserver") ? new Sqlserverddloptions() : name.startsWith("oracle") ? new Oracleddloptions()
            : name.startsWith("db2") ? new Db2ddloptions() : new Databaseddloptions();
  }

  public static com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode parseDatabasestatistics(
          String xml, String description) {
    parse(xml, description);
    return new com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode();
  }

  private static Element parse(String xml, String description) {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
              .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("Could not parse " + description + ": " + e.getMessage(), e);
    }
  }
}
