// Stand-in for the platform's callbacks run around bundle transactions: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.transaction;

public class DefaultBundleTransactionCallbacksImpl {
  private static DefaultBundleTransactionCallbacksImpl _instance;

  public static void init() {
    _instance = new DefaultBundleTransactionCallbacksImpl();
  }

  public static DefaultBundleTransactionCallbacksImpl getInstance() {
    return _instance;
  }
}
