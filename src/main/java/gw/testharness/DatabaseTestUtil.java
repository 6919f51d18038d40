/*
 * Helpers that reset, query and re-read persisted data for tests. resetDatabase flushes the global
 * cache, restores tables from shadow copies, then restarts the sequence generator. The refresh
 * methods reload a bean either by ID after evicting its cached copy, or by public ID through a
 * query that includes retired rows. executeSystemServiceTransaction runs a callable inside a
 * system service transaction and returns its result.
 */
package gw.testharness;

import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.testharness.db.DBResetTool;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

import java.util.concurrent.Callable;

@PublishInGosu
public class DatabaseTestUtil {
  private DatabaseTestUtil() {
  }

  public static void resetDatabase() throws GWLifecycleException {
    GlobalCache globalCache = PLDependencies.getGlobalCache();
    // The global cache may be absent, in which case flushing is skipped.
    if (globalCache != null) {
      globalCache.flushCaches();
    }

    DBResetTool.getDBResetTool().restoreDatabaseFromShadowTables();
    try {
      // Stop then start follows the shadow-table restore; any failure is rethrown wrapped in
      // RuntimeException.
      PLDependencies.getSequenceGenerator().stop();
      PLDependencies.getSequenceGenerator().start();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static DBType getDBType() {
    return DBType.getCurrentType();
  }

  public static KeyableBean loadBean(Key id) {
    return DatabaseDependencies.getEntitySource().loadBean(id);
  }

  public static <T extends KeyableBean> T refreshByID(T bean) {
    // Evicts the cached entry before loading the same ID; the cast to T is unchecked.
    PLDependencies.getGlobalCache().evictBean(bean.getID());
    return (T) DatabaseDependencies.getEntitySource().loadBean(bean.getID());
  }

  public static <T extends KeyableBean> T refreshByPublicID(T bean) {
    String publicID = bean.getPublicID();
    IEntityType type = bean.getIntrinsicType();
    return (T) loadBeanByPublicID(type, publicID);
  }

  private static KeyableBean loadBeanByPublicID(IEntityType type, String publicID) {
    Query q = new QueryImpl(type);
    // Retired beans are included, so a bean retired since it was loaded can still be found.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().compareEquals(InternalMethods.asIEntityTypeInternal(q.getQueryType()).getPublicIdProperty(), publicID, true);
    return (KeyableBean) q.getProcessor().getAtMostOneRow();
  }

  public static void evictFromGlobalCache(KeyableBean bean) {
    PLDependencies.getGlobalCache().evictBean(bean.getID());
  }

  /**
   * Executes a service transaction for the client, and returns the value produced by the callable argument.
   *
   * @param c The callable to execute.
   * @param <T> The result type.
   * @return The result produced by evaluating the callable.
   * @throws TransactionException Thrown on any exceptional failure during execution.
   */
  public static <T> T executeSystemServiceTransaction(final Callable<T> c) throws TransactionException {
    // An anonymous class cannot assign a local variable, so the result leaves through this holder,
    // which starts as null.
    final MutableReference<T> ref = new MutableReference<T>(null);
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
      @Override
      public void run() throws Exception {
        ref.set(c.call());
      }
    }));
    // Read only after execute returns, so it holds the callable's value.
    return ref.get();
  }
}
