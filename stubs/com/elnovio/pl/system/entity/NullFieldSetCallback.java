// Stand-in for the platform's callback run when an entity field is set to null: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.entity;

public class NullFieldSetCallback {
  private static NullFieldSetCallback _instance;

  public static void init() {
    _instance = new NullFieldSetCallback();
  }

  public static NullFieldSetCallback getInstance() {
    return _instance;
  }
}
