// Stand-in for the platform's failure of the version checks that run before a database upgrade.
package com.elnovio.pl.system.database.schema;

public class VersionCheckException extends RuntimeException {
  public VersionCheckException(String message) {
    super(message);
  }
}
