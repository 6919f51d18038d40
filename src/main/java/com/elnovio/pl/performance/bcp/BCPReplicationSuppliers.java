/*
 * Three scopes (file, replication and row) control how long values from suppliers made by perFile,
 * perReplication and perRow live. A file begins with beginScopeInFileThread, which captures the
 * file-scope values and one fresh value set per replication. Each chunk then calls
 * beginScopeInChunkThread with those values and its replication index, so chunks of the same file
 * and replication bind the same value sets while row scope starts new. Chunks call clearRowScope
 * to reset row values, and endScopeInChunkThread before the file's endScopeInFileThread.
 */
package com.elnovio.pl.performance.bcp;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

public class BCPReplicationSuppliers {
  private static final ScopedSupplier.Scope FILE_SCOPE = new ScopedSupplier.Scope();
  private static final ScopedSupplier.Scope REPLICATION_SCOPE = new ScopedSupplier.Scope();
  private static final ScopedSupplier.Scope ROW_SCOPE = new ScopedSupplier.Scope();

  public static <T> Supplier<T> perFile(Supplier<T> creator) {
    return FILE_SCOPE.createSupplier(creator);
  }

  public static <T> Supplier<T> perReplication(Supplier<T> creator) {
    return REPLICATION_SCOPE.createSupplier(creator);
  }

  public static <T> Supplier<T> perRow(Supplier<T> creator) {
    return ROW_SCOPE.createSupplier(creator);
  }

  static class FileScopeValues {
    private ScopedSupplier.ScopeValues _fileScopeValues;
    private ScopedSupplier.ScopeValues[] _replicationScopeValues;

    private FileScopeValues(int replications) {
      _fileScopeValues = FILE_SCOPE.getValues();
      _replicationScopeValues = new ScopedSupplier.ScopeValues[replications];
      for (int i = 0; i < replications; i++) {
        _replicationScopeValues[i] = new ScopedSupplier.ScopeValues();
      }
    }
  }

  static FileScopeValues beginScopeInFileThread(int replications) {
    FILE_SCOPE.begin();
    return new FileScopeValues(replications);
  }

  static void endScopeInFileThread() {
    FILE_SCOPE.end();
  }

  static void beginScopeInChunkThread(FileScopeValues scopeValues, int replication) {
    // Valid indexes run from zero to replications minus one; with 3 replications only 0, 1 and 2
    // pass, and anything else throws IndexOutOfBoundsException.
    Preconditions.checkElementIndex(replication, scopeValues._replicationScopeValues.length, "replication");
    FILE_SCOPE.beginWithValues(scopeValues._fileScopeValues);
    REPLICATION_SCOPE.beginWithValues(scopeValues._replicationScopeValues[replication]);
    ROW_SCOPE.begin();
  }

  static void clearRowScope() {
    ROW_SCOPE.clear();
  }

  static void endScopeInChunkThread() {
    // Scopes end in the reverse of the order they began.
    ROW_SCOPE.end();
    REPLICATION_SCOPE.end();
    FILE_SCOPE.end();
  }

  private BCPReplicationSuppliers() {
  }
}
