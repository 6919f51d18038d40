/*
 * Checked exception type whose three constructors pass an optional message and cause straight to
 * its platform checked-exception base.
 */
package com.elnovio.testharness.db;

import gw.pl.exception.GWCheckedException;

public class DBResetException extends GWCheckedException {
  public DBResetException() {
  }

  public DBResetException(String msg) {
    super(msg);
  }
  
  public DBResetException(String msg, Throwable nested){
    super(msg, nested);
  }
}
