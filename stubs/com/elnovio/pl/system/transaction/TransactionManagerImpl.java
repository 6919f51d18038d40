// Stand-in for the platform's transaction manager: it runs the work of a transaction in a session of the current
// thread, as the transaction's user, and commits the session's bundle; a failure fails the transaction. A commit gives
// the new entities their keys and writes the changes to the tables of the started database (DatabaseChangedBeansWriter).
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBInternalFieldsCallback;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.NestedTransactionException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.service.context.ServiceToken;

public class TransactionManagerImpl implements TransactionManager {
  private final ThreadLocal<Session> _session = new ThreadLocal<Session>();

  public static void init() {
    ServerDependencies.setTransactionManager(new TransactionManagerImpl());
  }

  public ChangedBeans execute(Transaction transaction) throws TransactionException {
    if (isSessionOpen()) {
      throw new NestedTransactionException();
    }
    CommonDependencies common = PLDependencies.getCommonDependencies();
    ServiceToken oldToken = common == null ? null : common.getServiceToken();
    final EntityBundleImpl bundle = transaction.getBundle() != null ? transaction.getBundle() : new EntityBundleImpl();
    _session.set(new Session() {
      public EntityBundleImpl getBundle() {
        return bundle;
      }

      public ChangedBeans commit() {
        return write(bundle);
      }

      public void rollback() {
        bundle.clear();
      }
    });
    try {
      if (common != null) {
        common.setServiceToken(transaction.getServiceToken());
      }
      transaction.run();
      return getSession().commit();
    } catch (TransactionException e) {
      getSession().rollback();
      throw e;
    } catch (Exception e) {
      getSession().rollback();
      throw new TransactionException("Transaction failed: " + e.getMessage(), e);
    } finally {
      _session.remove();
      if (common != null) {
        common.setServiceToken(oldToken);
      }
    }
  }

  public ChangedBeans commitBundle(EntityBundleImpl bundle) throws TransactionException {
    try {
      return write(bundle);
    } catch (RuntimeException e) {
      throw new TransactionException("Commit failed: " + e.getMessage(), e);
    }
  }

  private static ChangedBeans write(EntityBundleImpl bundle) {
    return new BundleWriter(new com.elnovio.pl.system.database.entitywriter.DatabaseChangedBeansWriter(),
        DatabaseDependencies.getKeyGenerator(), new DBInternalFieldsCallback(false)) {
    }.commitBundle(bundle);
  }

  public Session getSession() {
    return _session.get();
  }

  public boolean isSessionOpen() {
    return _session.get() != null;
  }
}
