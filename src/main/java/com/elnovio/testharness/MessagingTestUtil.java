package com.elnovio.testharness;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.testharness.assertion.Description;
import com.elnovio.testharness.assertion.Matcher;

import entity.KeyableBean;
import entity.Message;
import entity.MessageContext;
import entity.MessageHistory;

import gw.api.database.IQueryBeanResult;
import gw.pl.exception.GWLifecycleException;

import java.util.concurrent.TimeUnit;

/**
 * Provides static methods for interacting with QPlexor, the messaging
 * framework.  All the methods are intended for use in test harness
 * classes.
 */
public class MessagingTestUtil {

  protected MessagingTestUtil() {
  }

  /**
   * Starts the MessagingPlugin.
   */
  public static void startQPlexor() throws Exception {
    PLDependencies.getDestinationManager().start();
  }

  /**
   * Stops/shuts-down the MessagingPlugin.
   */
  public static void stopQPlexor() throws Exception {
    PLDependencies.getDestinationManager().stop();
  }

  /**
   * Wipes all messages and message history for the given destination from the database.
   * @param destId the ID of the destination
   */
  public static void clearMessages(int destId) throws TransactionException {
    // A private bundle collects every removal so both deletions are committed together in one
    // commit at the end.
    EntityBundleImpl bundle = new EntityBundleImpl();
    // Message generation is suppressed so deleting messages does not itself create new messages.
    bundle.getCommitOptions().setIgnoreMessageGeneration(true);
    QueryImpl msgHistQ = new QueryImpl(MessageHistory.TYPE.get());
    msgHistQ
      .getPrimaryTableObject()
      .getRestriction()
      .compareEquals(MessageHistory.DESTINATIONID_PROP.get(), destId, true);
    // History rows for the destination are removed before the messages themselves.
    removeAllBeansInQuery(msgHistQ.getProcessor(), bundle);
    QueryImpl msgQ = new QueryImpl(Message.TYPE.get());
    msgQ
      .getPrimaryTableObject()
      .getRestriction()
      .compareEquals(Message.DESTINATIONID_PROP.get(), destId, true);
    removeAllBeansInQuery(msgQ.getProcessor(), bundle);
    bundle.commit();
  }

  /**
   * Each bean is added to the bundle before remove() so the removal is recorded in that bundle and
   * applied on commit.
   */
  public static void removeAllBeansInQuery(IQueryBeanResult<? extends KeyableBean> qp, EntityBundleImpl bundle) {
    for (KeyableBean msg : qp) {
      bundle.add(msg).remove();
    }
  }

  /**
   * Restarts the messaging engine.
   */
  public static void restartQPlexor() throws Exception {
    PLDependencies.getDestinationManager().restartMessagingEngine();
  }

  /**
   * Flushes the message destinations with a default timeout of 5 minutes.
   * @throws GWLifecycleException is thrown on any errors encountered or if the timeout expires.
   */
  public static void flushQPlexor() throws GWLifecycleException {
    PLDependencies.getDestinationManager().flushMessageDestinations(5L, TimeUnit.MINUTES);
  }

  /**
   * Flushes the message destinations with a given timeout in minutes.
   * @throws GWLifecycleException is thrown on any errors encountered or if the timeout expires.
   */
  public static void flushQPlexor(int minutes) throws GWLifecycleException {
    PLDependencies.getDestinationManager().flushMessageDestinations(minutes, TimeUnit.MINUTES);
  }

  /**
   * Calls {@link #flushQPlexor()} inside a transaction
   */
  public static void flushQPlexorInTx() throws Exception {
    DatabaseTransactionUtil.executeInTx(new ActiveUserTransaction() {
      @Override
      public void run() throws GWLifecycleException {
        flushQPlexor();
      }
    });
  }

  /**
   * Matches a {@link MessageContext} against the name of the event being handled
   * @param name the event's name
   */
  public static Matcher event(final String name) {
      return new Matcher() {

          @Override
          public StringBuilder describe(StringBuilder buffer) {
              return buffer.append("event ").append(name);
          }

          @Override
          public boolean evaluate(Object object) {
              // Assumes the object is a MessageContext; any other type throws ClassCastException,
              // and a null event name throws NullPointerException.
              return ((MessageContext) object).getEventName().equals(name);
          }
      };
  }

    /**
     * Describes a {@link MessageContext} with its event name
     */
    public static Description<MessageContext> eventNames() {
        return (buffer, item) -> buffer.append("event: ").append(item.getEventName());
    }

    public static boolean isQPlexorStarted() {
    return PLDependencies.getDestinationManager().isRunning();
  }
}
