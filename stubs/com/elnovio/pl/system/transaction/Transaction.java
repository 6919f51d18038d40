// Stand-in for the platform's transaction: a unit of work run by the transaction manager.
package com.elnovio.pl.system.transaction;

import gw.pl.util.GWRunnable;

public abstract class Transaction {
  private final GWRunnable _work;

  protected Transaction(GWRunnable work) {
    _work = work;
  }

  public void run() throws Exception {
    _work.run();
  }
}
