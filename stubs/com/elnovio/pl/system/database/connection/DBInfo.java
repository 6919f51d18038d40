// Stand-in for the platform's DBInfo: the connection settings of the configured database (a PostgreSQLDBInfo for a
// PostgreSQL URL).
package com.elnovio.pl.system.database.connection;

public abstract class DBInfo {
  public abstract String getJdbcUrl();

  public abstract String getDBServer();

  public abstract String getDBPort();

  public abstract String getDBName();

  public abstract String getDBUser();

  public abstract String getDBPassword();

  /** The name of the database as the configuration gives it. */
  public String getGivenDatabaseName() {
    return getDBName();
  }

  /** The JDBC URL up to the server, e.g. "jdbc:sqlserver://". */
  public String getDBUrlPrefix() {
    String url = getJdbcUrl();
    int i = url.indexOf("//");
    return i < 0 ? url.substring(0, url.lastIndexOf(':') + 1) : url.substring(0, i + 2);
  }

  /** The administrator's account, from the system properties gw.db.system.user and gw.db.system.password. */
  public String getSystemUsername() {
    return System.getProperty("gw.db.system.user");
  }

  public String getSystemPassword() {
    return System.getProperty("gw.db.system.password");
  }

  /**
   * The configured database: the JDBC URL of the database configuration's element (which names no user, so the URL
   * alone logs in), else the system properties gw.db.url (by default an H2 database in memory, kept while the JVM
   * runs), gw.db.user and gw.db.password.
   */
  public static DBInfo getDBInfo() {
    final String configured = com.elnovio.pl.system.database.DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getJdbcURL();
    final String url = configured != null ? configured : System.getProperty("gw.db.url", "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1");
    final java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("jdbc:\\w+:(?://([^:/;]+)(?::(\\d+))?/)?(?:(mem|file|tcp):)?([^;?]*).*").matcher(url);
    final boolean matches = m.matches();
    if (url.startsWith("jdbc:postgresql:")) {
      // a PostgreSQL database, with the administrator's account of the system properties
      return new PostgreSQLDBInfo() {
        public String getJdbcUrl() {
          return url;
        }

        public String getDBServer() {
          return matches ? m.group(1) : null;
        }

        public String getDBPort() {
          return matches ? m.group(2) : null;
        }

        public String getDBName() {
          return matches ? m.group(4) : null;
        }

        public String getDBUser() {
          return System.getProperty("gw.db.user", "sa");
        }

        public String getDBPassword() {
          return System.getProperty("gw.db.password", "");
        }

        public String getSystemUsername() {
          return System.getProperty("gw.db.system.user");
        }

        public String getSystemPassword() {
          return System.getProperty("gw.db.system.password");
        }
      };
    }
    return new DBInfo() {
      public String getJdbcUrl() {
        return url;
      }

      public String getDBServer() {
        return matches ? m.group(1) : null;
      }

      public String getDBPort() {
        return matches ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
      }

      public String getDBName() {
        return matches ? m.group(4) : null;
      }

      public String getDBUser() {
        return configured != null ? "" : System.getProperty("gw.db.user", "sa");
      }

      public String getDBPassword() {
        return configured != null ? "" : System.getProperty("gw.db.password", "");
      }
    };
  }
}
