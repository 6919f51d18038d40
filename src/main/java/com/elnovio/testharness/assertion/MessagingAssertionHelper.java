package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Message;

import gw.api.database.IQueryBeanResult;
import gw.pl.logging.LoggerCategory;
import gw.pl.messaging.MessageStatus;

import junit.framework.Assert;

import typekey.MessageDestinationStatus;

public class MessagingAssertionHelper {

  /**
   * Upper bound, in seconds, for each waitFor poll below.
   */
  public static final int TIMEOUT_SECS = 600;

  private Integer destId;
  private AssertionHelperFactory factory;

  MessagingAssertionHelper(AssertionHelperFactory factory, int destId) {
    this.destId = destId;
    this.factory = factory;
  }

  /**
   * wait for messages to be sent. Returns successfully once there are no messages
   * with status 1 (pending).
   */
  public void waitForAllMessagesSent() {
    // destId is assigned from an int and so is never null here; the assertion only matters when
    // assertions are enabled.
    assert (destId != null);

    factory.thread().waitFor("Wait to make sure all messages get sent", TIMEOUT_SECS, () -> {
        return !hasMessages(MessageStatus.PENDING_SEND);
    });
  }

  /**
   * wait for there to be no messages in any of the pending states.
   */
  public void waitForNoMessageInPendingState() {
    assert (destId != null);
    factory.thread().waitFor("Wait to make sure all messages get sent", TIMEOUT_SECS, () -> {
      return !hasMessages(MessageStatus.PENDING_STATES);
    });
  }

  /**
   * wait for there to be any pending messages, regardless of number
   */
  public void waitForPendingMessages() {
    assert destId != null;

    factory.thread().waitFor("Wait to make sure there are pending", TIMEOUT_SECS, () -> {
        return hasMessages(MessageStatus.PENDING_SEND);
    });
  }

  /**
   * wait for there to be exactly {@code numMessages} retryable error messages (status 4)
   *
   * @param numMessages the number of messages that you want to be in error
   */
  public void waitForRetryableErrorMessages(int numMessages) {
    assert destId != null;

    factory.thread().waitFor("Wait to make sure there " + numMessages + " message(s)", TIMEOUT_SECS, () -> {
        // Needs an exact count: passes only while the count equals numMessages, not when it is at
        // least that many.
        return hasMessages(MessageStatus.RETRYABLE_ERROR, numMessages);
    });
  }

  /**
   * wait for there to be {@code numMessages} messages in the pending ack state (status 2).
   *
   * @param numMessages the number of messages that you expect to be in the pending ack state.
   */
  public void waitForPendingAckMessages(int numMessages) {
    assert destId != null;

    factory.thread().waitFor("Wait to make sure there are " + numMessages + " message(s) in pending ack state ", TIMEOUT_SECS, () -> {
        return hasMessages(MessageStatus.PENDING_ACK, numMessages);
    });
  }

  /**
   * wait for there to be no messages in the pending ack state. There may be messages in the pending
   * state.
   */
  public void waitForAllMessagesAcked() {
    assert destId != null;

    factory.thread().waitFor("Wait to make sure all messages get acked", TIMEOUT_SECS, () -> {
      // Passes once no message has status 2; messages in other statuses may remain.
      boolean test = !hasMessages(MessageStatus.PENDING_ACK);
      if (!test) {
        // The count is computed and thrown away, so it has no effect on the result.
        getMessagesOfStatus(MessageStatus.PENDING_ACK).getProcessor().getCount();
      }
      return test;
    });
  }

  /**
   * wait for there to be no messages in retryable error. There may be messages in the sent state
   */
  public void waitForAllMessagesAutoRetried() {
    assert destId != null;

    factory.thread().waitFor("Wait to make sure all messages get retried", TIMEOUT_SECS, () -> {
      return !hasMessages(MessageStatus.RETRYABLE_ERROR);
    });
  }

  /**
   * assert that there are no messages for this destination in the {@link Message} table
   */
  public void hasNoMessages() {
    QueryImpl<Message> q = new QueryImpl(Message.TYPE.get());
    q.getPrimaryTableObject().getRestriction()
            .compareEquals(Message.DESTINATIONID_PROP.get(), destId, true); //ignoreCase?
    factory.query(q).hasEmptyResults();
  }

  /**
   * assert that there are no messages in the given state
   */
  public void hasNoMessagesOfStatus(int messageStatus) {
    QueryImpl<Message> q = getMessagesOfStatus(messageStatus);
    factory.query(q).hasEmptyResults();
  }

  /**
   * assert that there is at least one message in the given state
   */
  public void hasMessageInState(int messageStatus) {
    QueryImpl<Message> q = getMessagesOfStatus(messageStatus);
    factory.query(q).hasResults();
  }

  public void hasMessagesInState(int messageStatus, int count) {
    QueryImpl<Message> q = getMessagesOfStatus(messageStatus);
    // This runs its own count query before the assertion runs its query.
    LoggerCategory.TEST.info("query size is " + q.getProcessor().getCount());
    factory.query(q).hasResultsCountOf(count);
  }

  /**
   * assert that there is only one message in the given state
   */
  public Message hasOneMessageInState(int messageStatus) {
    QueryImpl<Message> q = getMessagesOfStatus(messageStatus);
    return (Message) factory.query(q).hasOnlyOneMatch();
  }

  /**
   * assert that there are at least {@code minCount} messages in the given state
   *
   * @param messageStatus the message status to query for
   * @param minCount      the minimum number of items that you expect to see in the {@code messageStatus} column
   */
  public void hasMinimumMessagesInState(int messageStatus, int minCount) {
    QueryImpl q = getMessagesOfStatus(messageStatus);
    // Fails without a message; the failure does not say the actual count.
    Assert.assertTrue(q.getProcessor().getCount() >= minCount);
  }

  /**
   * used by {@link #waitForAllMessagesSent()} etc
   */
  private boolean hasMessages(Integer... messageStatus) {
    QueryImpl q = getMessagesOfStatus(messageStatus);
    IQueryBeanResult qp = q.getProcessor();
    return !qp.isEmpty();
  }

  /**
   * used by {@link #waitForRetryableErrorMessages(int)} etc
   */
  private boolean hasMessages(Integer messageStatus, int numMessages) {
    QueryImpl q = getMessagesOfStatus(messageStatus);
    IQueryBeanResult qp = q.getProcessor();
    return qp.getCount() == numMessages;
  }

  /**
   * The query is built but not yet run; each caller runs it, so every poll reads fresh results.
   */
  private QueryImpl<Message> getMessagesOfStatus(Integer... messageStatus) {
    QueryImpl<Message> q = new QueryImpl(Message.TYPE.get());
    q.getPrimaryTableObject().getRestriction()
            .compareEquals(Message.DESTINATIONID_PROP.get(), destId, true); //ignoreCase?
    q.getPrimaryTableObject().getRestriction()
            .compareValueListWithInClause(Message.STATUS_PROP.get(), messageStatus);
    return q;
  }

  /**
   * assert that the message dest is suspended
   */
  public void isSuspended() {

    // Reads the destination's current status once, without waiting for a change.
    Assert.assertTrue(
            PLDependencies.getDestinationManager().getDestinationStatus(destId).equals(MessageDestinationStatus.TC_SUSPENDED.get()));
  }

  /**
   * assert that the message dest is started
   */
  public void isStarted() {

    Assert.assertTrue(PLDependencies.getDestinationManager().getDestinationStatus(destId).equals(MessageDestinationStatus.TC_STARTED.get()));
  }
}
