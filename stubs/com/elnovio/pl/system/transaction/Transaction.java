// Stand-in for the platform's transaction: a unit of work run by the transaction manager as the user of its token.
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.pl.util.GWRunnable;

public abstract class Transaction {
  private final GWRunnable _work;
  private final ServiceToken _serviceToken;

  /** A transaction whose work is its run method. */
  protected Transaction() {
    this(null);
  }

  protected Transaction(GWRunnable work) {
    this(work, PLDependencies.getCommonDependencies() == null ? null : PLDependencies.getCommonDependencies().getServiceToken());
  }

  protected Transaction(GWRunnable work, ServiceToken serviceToken) {
    _work = work;
    _serviceToken = serviceToken;
  }

  public void run() throws Exception {
    _work.run();
  }

  /** The token of the user the work is done for: the current one when the transaction was made. */
  public ServiceToken getServiceToken() {
    return _serviceToken;
  }

  /** The bundle to work in, or null for a new one. */
  public EntityBundleImpl getBundle() {
    return null;
  }
}
