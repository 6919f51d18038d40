// Stand-in for the platform's transaction manager: it runs a transaction's work in a session and commits bundles.
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.exception.TransactionException;

public interface TransactionManager {
  ChangedBeans execute(Transaction transaction) throws TransactionException;

  ChangedBeans commitBundle(EntityBundleImpl bundle) throws TransactionException;

  Session getSession();

  boolean isSessionOpen();
}
