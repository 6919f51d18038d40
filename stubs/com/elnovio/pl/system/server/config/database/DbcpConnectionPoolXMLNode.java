// Stand-in for the platform's dbcp-connection-pool element of the database configuration.
package com.elnovio.pl.system.server.config.database;

public class DbcpConnectionPoolXMLNode {
  private final String _jdbcUrl;

  public DbcpConnectionPoolXMLNode(String jdbcUrl) {
    _jdbcUrl = jdbcUrl;
  }

  public String getJdbcUrl() {
    return _jdbcUrl;
  }

  /** The file holding the password of the URL; the stand-in's elements name none. */
  public String getPasswordFile() {
    return null;
  }
}
