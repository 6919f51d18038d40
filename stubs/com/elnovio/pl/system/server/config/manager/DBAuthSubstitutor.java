// Stand-in for the platform's substitution of database credentials into a JDBC URL: the ${password} of the URL from a
// password file; no database authentication plugin is configured here, so a plugin gives nothing.
package com.elnovio.pl.system.server.config.manager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DBAuthSubstitutor {
  public static String subPasswordFromFile(String passwordFile, String jdbcUrl) {
    if (passwordFile == null || jdbcUrl == null) {
      return jdbcUrl;
    }
    try {
      return jdbcUrl.replace("${password}", new String(Files.readAllBytes(Paths.get(passwordFile)), StandardCharsets.UTF_8).trim());
    } catch (IOException e) {
      throw new IllegalArgumentException("Could not read the password file " + passwordFile, e);
    }
  }

  public static String subCredentialsFromPlugin(String databaseName, String jdbcUrl) {
    return jdbcUrl;
  }
}
