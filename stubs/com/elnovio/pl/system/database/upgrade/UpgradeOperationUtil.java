// Stand-in for the platform's helpers of the upgrade operations: statements run on the started database, an
// operation in a transaction of its own (the stand-in does not profile upgrades, so the profiler tag is not used).
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.profiler.ProfilerTag;
import gw.pl.util.GWRunnable;

public class UpgradeOperationUtil {
  public static void executeSQL(String... sqls) {
    for (String sql : sqls) {
      DatabaseDependencies.getDatabaseAccessor().execute(sql);
    }
  }

  /**
   * Ignores tag, which the platform uses to profile the operation.
   */
  public static void executeInTransaction(GWRunnable operation, ProfilerTag tag, String operationName)
          throws TransactionException {
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(operation));
  }
}
