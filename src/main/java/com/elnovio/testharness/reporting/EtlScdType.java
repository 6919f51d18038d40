/*
 * Three modes, each carrying a fixed integer from getDatabaseValue, numbered 0 to 2 in declaration
 * order.
 */
package com.elnovio.testharness.reporting;

import gw.lang.PublishInGosu;

@PublishInGosu
public enum EtlScdType {
  DO_NOT_UPDATE(0),
  UPDATE(1),
  VERSION(2);

  public int getDatabaseValue() {
    return _databaseValue;
  }

  private int _databaseValue;

  private EtlScdType(int databaseValue) {
    this._databaseValue = databaseValue;
  }
}
