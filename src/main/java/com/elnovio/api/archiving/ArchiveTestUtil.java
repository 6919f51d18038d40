/*
 * Static helpers for archiving tests. They run the archive batch process and drain its work queue,
 * read an archived graph back from the configured archive source as XML, and look up MaxKey rows
 * and table or column names through table metadata. Other helpers wipe a table, check a RootInfo's
 * archive eligibility or purge it. The table(IEntityType) overload supplies the table name that
 * loadMaxKey and clearTable use. Transactional work goes through executeInTx, so its checked
 * TransactionException reaches callers as an unchecked RuntimeException.
 */
package com.elnovio.api.archiving;

import com.elnovio.pl.system.archive.ArchivingUtil;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTestUtil;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import entity.ArchiveWorkItem;
import entity.KeyableBean;
import entity.MaxKey;
import entity.RootInfo;

import gw.batchprocess.BatchProcessTestUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.workqueue.WorkQueueTestUtil;
import gw.xml.XMLNode;

import java.io.InputStream;

import typekey.BatchProcessType;

public class ArchiveTestUtil
{
  /**
   * Starts the archive batch process and waits for it to succeed, with a timeout of 600000. It
   * then makes sure the archive work queue processes the ArchiveWorkItems and that its workers end
   * up stopped. Checked exceptions are rethrown wrapped in RuntimeException, so test callers need
   * no throws clause.
   */
  public static void runArchiveProcess()  {
    try {
      BatchProcessTestUtil.startAndWaitForSuccess(BatchProcessType.TC_ARCHIVE.get(), 600000);

      // One processor serves both log lines, so the before and after counts come from the same
      // query over ArchiveWorkItem.
      DBQueryProcessor<ArchiveWorkItem> processor = new QueryImpl<ArchiveWorkItem>(ArchiveWorkItem.TYPE.get()).getProcessor();

      PLLoggerCategory.TEST.info("Number of ArchiveWorkItems before workers run: " + processor.getCount());

      if (WorkQueueTestUtil.hasAtLeastOneWorkerRunning(BatchProcessType.TC_ARCHIVE.get())) {
        // At least one worker is still running and assigned to the archive work queue
        // Wait until all queued work has been completed before shutting down
        WorkQueueTestUtil.waitUntilWorkFinishedForAlreadyRunningWorkQueue(BatchProcessType.TC_ARCHIVE.get());
        WorkQueueTestUtil.stopAndWaitUntilStopped(BatchProcessType.TC_ARCHIVE.get());
      } else {
        // No workers are running, so restart them, wait for the work to finish and then stop them
        WorkQueueTestUtil.restartWorkersAndWaitUntilWorkFinishedThenStop(BatchProcessType.TC_ARCHIVE.get());
    }

      PLLoggerCategory.TEST.info("Number of ArchiveWorkItems after workers run: " + processor.getCount());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (AlreadyRunningException e) {
      throw new RuntimeException(e);
    }
  }

  public static void exportGraph(RootInfo ri) {
    ArchivingUtil.exportGraph(ri);
  }

  /**
   * Asks the IArchiveSource plugin for the stored stream of this root and parses the whole stream
   * into an XMLNode tree.
   */
  public static XMLNode loadFromArchiveSource(RootInfo rootInfo) {
    IArchiveSource archiveSource = Plugins.get(IArchiveSource.class);
    InputStream inputStream = archiveSource.retrieve(rootInfo);
    return XMLNode.parse(inputStream);
  }

  /**
   * Selects the MaxKey row whose entity table name equals the table of the given type, and expects
   * at most one such row.
   */
  public static MaxKey loadMaxKey(IEntityType type) {
      Query q = new QueryImpl(MaxKey.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals( MaxKey.ENTITYTABLENAME_PROP.get(), table(type), false );
      return (MaxKey) q.getProcessor().getAtMostOneRow();
  }

  public static Integer getId(TypeKey typeKey) {
      return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(typeKey);
  }

    /**
     * Deletes every row of the type's table by concatenating the metadata table name into the SQL,
     * with no WHERE clause.
     */
    public static void clearTable(IEntityType type) {
        DBTestUtil.updateInTx("DELETE FROM " + table(type));
    }

  /**
   * Maps a column property to its database column name through table metadata.
   */
  public static String col(IColumnPropertyInfo p) {
    return TableMetadata.getColumnMetadata(p).getColumnName();
  }

  /**
   * Typelist tables get their names from DBTypeListTable; entity tables use TableMetadata in the
   * overload below.
   */
  public static String table(ITypeList type) {
    return DBTypeListTable.getTableName( type);
  }

    public static String table(IEntityType type) {
        return TableMetadata.getTableName(type);
    }

    /**
     * Runs the same query as loadMaxKey, built by queryToLoadMaxKey, but returns the raw long
     * value instead of the MaxKey bean.
     */
    public static long getMaxKeyLocally(IEntityType type) {
      Query query = queryToLoadMaxKey(type);
      return ((MaxKey) query.getProcessor().getAtMostOneRow()).getMaxKey();
  }

    public static Query queryToLoadMaxKey(IEntityType type) {
        Query query = new QueryImpl(MaxKey.TYPE.get());
        query.getPrimaryTableObject().getRestriction().compareEquals( MaxKey.ENTITYTABLENAME_PROP.get(), TableMetadata.getTableName(type), false);
        return query;
    }

    /**
     * Reloads the root by ID into a new bundle so the check runs on a bundle-owned copy. It then
     * commits, so whatever the eligibility check changes in that bundle is written.
     */
    public static void checkArchiveEligibility(RootInfo rootInfo) {
        final Bundle bundle = new EntityBundleImpl();
        InternalMethods.asRootInfoInternal(((RootInfo) bundle.loadBean(((KeyableBean) rootInfo).getID()))).checkArchiveEligibility();
        bundle.commit();
    }

    /**
     * Inside one transaction, records an extra event named from the type's relative name plus
     * "Purged" and then purges the graph. For a relative name "Claim", the event name is
     * "ClaimPurged".
     */
    public static void purge(final RootInfo rootInfo) {
        executeInTx(new GWRunnable() {
            @Override
            public void run() throws Exception {
                PLDependencies.getDomainGraphSupport().addAdditionalPurgedEvent(rootInfo, rootInfo.getIntrinsicType().getRelativeName() + "Purged");
                PLDependencies.getDomainGraphSupport().purgeDomainGraphInstance(rootInfo);
            }
        });

    }

    /**
     * Returns the ChangedBeans from the transaction manager. A TransactionException is rethrown as
     * RuntimeException, keeping its message and cause.
     */
    public static ChangedBeans executeInTx(GWRunnable runnable) {
        try {
            return ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(runnable));
        }
        catch (TransactionException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
