// Stand-in for the platform's transaction run as the system user.
package com.elnovio.pl.system.transaction;

import gw.pl.util.GWRunnable;

public class SystemServiceTransaction extends Transaction {
  public SystemServiceTransaction(GWRunnable work) {
    super(work);
  }
}
