// Stand-in for the platform's transaction manager: it runs the work of a transaction; a failure fails the transaction.
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.exception.TransactionException;

public class TransactionManager {
  public void execute(Transaction transaction) throws TransactionException {
    try {
      transaction.run();
    } catch (Exception e) {
      throw new TransactionException("Transaction failed: " + e.getMessage(), e);
    }
  }
}
