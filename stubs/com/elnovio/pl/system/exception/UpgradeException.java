// Stand-in for the platform's failure of a schema upgrade.
package com.elnovio.pl.system.exception;

public class UpgradeException extends Exception {
  public UpgradeException(String message) {
    super(message);
  }
}
