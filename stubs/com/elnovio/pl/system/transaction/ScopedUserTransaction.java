// Stand-in for the platform's transaction run as a given user.
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

public class ScopedUserTransaction extends Transaction {
  public ScopedUserTransaction(Key userId, GWRunnable work) {
    super(work, PLDependencies.getServiceTokenManager().createAuthenticatedToken(userId));
  }
}
