/*
 * Keeps the Message table empty around messaging tests and wraps the queue controls in
 * MessagingTestUtil. The table is cleared in its own transaction, once after the parent setUp and
 * once before the parent teardownData. The public and protected methods start, stop, restart or
 * flush the queue by delegation.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import entity.Message;

import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;

public abstract class AbstractMessagingTest extends AbstractServerTest {

  public AbstractMessagingTest(String name) {
    super(name);
  }

  /**
   * Clears out the Message table before each test.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Runs after super.setUp, so the deletion uses components the parent has prepared.
    ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction() {
      public void run() throws Exception {
        DatabaseDependencies.getDatabase().deleteAllBeans(new IEntityType[]{Message.TYPE.get()});
      }
    });
  }

  @Override
  public void teardownData() throws Exception {
    ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction() {
      public void run() throws Exception {
        DatabaseDependencies.getDatabase().deleteAllBeans(new IEntityType[]{Message.TYPE.get()});
      }
    });
    // Messages are deleted before the parent teardown runs.
    super.teardownData();
  }

  /**
   * Start the QPlexor
   * @throws Exception
   */
  public void startQPlexor() throws Exception {
    MessagingTestUtil.startQPlexor();
  }

  /**
   * Stop the QPlexor
   * @throws Exception
   */
  public void stopQPlexor() throws Exception {
    MessagingTestUtil.stopQPlexor();
  }

  /**
   * Restarts the QPlexor
   *
   * @throws Exception
   */
  protected void restartQPlexor() throws Exception {
    MessagingTestUtil.restartQPlexor();
  }

  /**
   * Flushes the QPlexor
   *
   * @throws GWLifecycleException
   */
  protected void flushQPlexor() throws GWLifecycleException {
    MessagingTestUtil.flushQPlexor();
  }
}
