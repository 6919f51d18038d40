// Stand-in for the platform's transaction run as the current user.
package com.elnovio.pl.system.transaction;

public abstract class ActiveUserTransaction extends Transaction {
  protected ActiveUserTransaction() {
    super();
  }
}
