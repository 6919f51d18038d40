/*
 * Test helpers that write a bundle's contents into database staging tables and wait for batch
 * processes to finish. saveBundleToStagingTables first evicts and reloads chosen updated beans by
 * ID, then runs the staging population inside an ActiveUserTransaction; any failure is wrapped
 * with the bundle's text.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import entity.KeyableBean;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.api.webservice.tableImport.TableImportResult;
import gw.batchprocess.BatchProcessTestUtil;
import gw.entity.IEntityType;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class StagingTablesUtilInternal
{
  /**
   * 24 * 60 * 60 = 86400 seconds, one day.
   */
  public static final int DEFAULT_TIMEOUT_SECONDS = 24 * 60 * 60;

  private StagingTablesUtilInternal() {}

  public static void saveBundleToStagingTables(Bundle bundle, boolean executeCallbacks, boolean allowExistingRefs)
  {
    try
    {
      removeUpdateBeans(bundle, allowExistingRefs);
      DatabaseTransactionUtil.executeInTx(createStagingTableTransaction(DatabaseDependencies.getDatabase(), bundle, executeCallbacks));
    } catch (Exception t) {
      throw new RuntimeException("Error in populating staging tables from bundle:\n" + bundle, t);
    }
  }

  private static void removeUpdateBeans(Bundle bundle, boolean existingRefs)
  {
    // When existingRefs is false only updated beans on admin tables are kept for reloading; when
    // true every updated bean is.
    Collection<KeyableBean> adminBeans = bundle.getUpdatedBeans();
    if (!existingRefs)
    {
      CollectionUtils.filter(adminBeans, new Predicate()
      {
        public boolean evaluate(Object object)
        {
          KeyableBean bean = (KeyableBean) object;
          IEntityType intrinsicType = bean.getIntrinsicType();
          DBTable table = DatabaseDependencies.getDatabase().getDataModel().getDBTable(intrinsicType);
          // Beans whose entity type maps to no table are dropped by the filter.
          return table != null && table.isAdminTable();
        }
      });
    }
    for (Object adminBean  : adminBeans)
    {
      KeyableBean beanToRemove = ((KeyableBean) adminBean);
      Key adminBeanId = beanToRemove.getID();
      // Each remaining bean is evicted by ID and loaded again by the same ID before staging.
      InternalMethods.asBundleInternal(bundle).evict(adminBeanId); // evict the bean, then load it back into the bundle
      bundle.loadBean(adminBeanId);
    }
  }

  private static Transaction createStagingTableTransaction(final Database database, final Bundle bundle, final boolean executeCallbacks)
  {
    return new ActiveUserTransaction()
    {
      @Override
      public void run() throws Exception
      {
        database.getDataModel().getDataModelLoaderSupport().populateStagingTablesFromBundle(bundle, executeCallbacks);
      }
    };
  }

  public static TableImportResult waitForCompletion(ProcessID pid) throws InterruptedException {
    // Waits up to one day; a failed status becomes a RuntimeException carrying its failure reason,
    // a successful one a result built from its failed operations and return value.
    ProcessStatus status = BatchProcessTestUtil.waitForCompletion(pid, TimeUnit.SECONDS, DEFAULT_TIMEOUT_SECONDS);
    if (!status.getSuccess()) {
      throw new RuntimeException(status.getFailureReason());
    }
    return new TableImportResult(status.getFailedOps(), status.getReturnValue());
  }
}
