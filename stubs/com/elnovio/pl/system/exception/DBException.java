// Stand-in for the platform's database failure with a localized message.
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;

import java.util.Arrays;

public class DBException extends RuntimeException {
  public DBException(DisplayKey key, Object[] args, Throwable cause) {
    super(key + (args == null ? "" : " " + Arrays.toString(args)), cause);
  }

  public DBException(DisplayKey key, Object[] args) {
    this(key, args, null);
  }

  public DBException(String message) {
    super(message);
  }

  public DBException(String message, Throwable cause) {
    super(message, cause);
  }
}
