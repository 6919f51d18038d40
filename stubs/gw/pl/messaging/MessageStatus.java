// Stand-in for the platform's message status codes.
package gw.pl.messaging;

public final class MessageStatus {
  public static final int PENDING_SEND = 1;
  public static final int PENDING_ACK = 2;
  public static final int ERROR = 3;
  public static final int RETRYABLE_ERROR = 4;

  /** The states of a message that is still to be sent, acknowledged or retried. */
  public static final Integer[] PENDING_STATES = {PENDING_SEND, PENDING_ACK, RETRYABLE_ERROR};

  private MessageStatus() {
  }
}
