// Stand-in for the platform's transaction run while the server starts, without a user.
package com.elnovio.pl.system.transaction;

import gw.pl.util.GWRunnable;

public class BootstrapTransaction extends Transaction {
  public BootstrapTransaction(GWRunnable work) {
    super(work);
  }
}
