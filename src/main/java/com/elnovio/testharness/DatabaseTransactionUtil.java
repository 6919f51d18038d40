/*
 * Runs a Transaction block through the server transaction manager and returns its ChangedBeans,
 * rethrowing the failure's underlying cause. The class lock serializes calls. When the calling
 * thread already has a session open, the block runs on a fresh thread that the caller joins, and
 * the result and error travel back through one-element arrays.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import gw.pl.util.GWRunnable;

public class DatabaseTransactionUtil {
  @SuppressWarnings({"ThrowableInstanceNeverThrown"})
  public static synchronized ChangedBeans executeInTx(final Transaction block)
          throws Exception {
    // One-element arrays let the anonymous Runnable hand back its result and error, since the
    // locals it captures must be final.
    final TransactionException[] txError = {null};
    final ChangedBeans[] changes = {null};

    // A tx can't be opened inside another tx.  If a session is already open on this
    // thread, the block is executed and committed on a new thread instead.
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      Runnable run = new Runnable() {
        @Override
        public void run() {
          try {
            changes[0] = ServerDependencies.getTransactionManager().execute(block);
          } catch (TransactionException e) {
            txError[0] = e;
          } catch (Error e) {
            txError[0]=  new TransactionException(e);
          }
        }
      };
      executeInNewThread(run);
    } else {
      try {
        changes[0] = ServerDependencies.getTransactionManager().execute(block);
      } catch (TransactionException e) {
        txError[0] = e;
      } catch (Error e) {
        txError[0]=  new TransactionException(e);
      }
    }
    // An Exception or Error cause is thrown as is, and the TransactionException itself is thrown
    // only when it has no cause.
    if (txError[0] != null) {
      final Throwable cause = txError[0].getCause();
      if (cause != null) {
        if (cause instanceof Exception) {
          throw ((Exception) cause);
        }

        if (cause instanceof Error) {
          throw ((Error) cause);
        }

        throw txError[0];
      }
      throw txError[0];
    }
    return changes[0];
  }

  private static void executeInNewThread(Runnable run) {
    Thread t = new Thread(run);
    t.start();
    // Keeps joining until the thread ends, so an interrupt of the caller never lets it return
    // before the block has finished.
    while (t.isAlive()) {
      try {
        t.join();
      } catch (InterruptedException e) {
        // okay - try this again if we can get around to it...
      }
    }
  }

  public static
  ChangedBeans executeInBootstrapTx(GWRunnable runnable)
          throws TransactionException {
    return ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(runnable));
  }

}
