// Stand-in for the platform's failure of a transaction started inside another on the same thread.
package com.elnovio.pl.system.exception;

public class NestedTransactionException extends TransactionException {
  public NestedTransactionException() {
    super("A transaction is already open on this thread", null);
  }
}
