/*
 * Builds a MessageBase entity for DataBuilder by recording property values through set. Each
 * with-method stores one or two properties and returns self(), so calls can be chained. The
 * constructor seeds a destination ID and an event name, which later with-methods for the same
 * properties set again.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.integration.messaging.MessageStatus;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;
import com.elnovio.util.ArgCheck;

import java.util.Date;

/**
 * Builder for DataBuilder for MessageBase.
 *
 * @param <T> The entity type, subclass of MessageBase.
 * @param <B> The builder type, subclass of MessageBaseBuilder<T,B>.
 */
public class MessageBaseBuilder<T extends MessageBase, B extends MessageBaseBuilder<T,B>>
    extends DataBuilder<T, B> {

  /** The destination ID for Email. */
  public static final int EMAIL_DESTINATION_ID = 65;

  public MessageBaseBuilder() {
    // Subclasses building a T subtype still pass the MessageBase type here, because this call is
    // fixed.
    super(MessageBase.TYPE.get());

    // Minimal defaults for a message. SendTime is not set here.
    set(MessageBase.DESTINATIONID_PROP.get(), MessageBaseBuilder.EMAIL_DESTINATION_ID);
    set(MessageBase.EVENTNAME_PROP.get(), "event");
  }

  public B withEventName(String eventName) {
    set(MessageBase.EVENTNAME_PROP.get(), eventName);
    return self();
  }

  public B withSendTime(Date SendTime) {
    set(MessageBase.SENDTIME_PROP.get(), SendTime);
    return self();
  }

  public B withStatus(int status) {
    // Only statuses that MessageStatus.isActive accepts are stored; any other status throws before
    // a property is set.
    if (!MessageStatus.isActive(status)) {
      throw new IllegalArgumentException("Status " + status + " is not active, should not be in MessageBase table.");
    }
    set(MessageBase.STATUS_PROP.get(), status);
    return self();
  }

  /**
   * Stores status 1 directly, without the isActive check that withStatus applies.
   */
  public B withPendingSendStatus() {
    set(MessageBase.STATUS_PROP.get(), 1);
    return self();
  }

  public B withPendingAckStatus() {
    set(MessageBase.STATUS_PROP.get(), 2);
    return self();
  }

  /**
   * Besides status 4, this sets the ack count to 1; withErrorStatus does the same with status 3.
   */
  public B withRetryableErrorStatus() {
    set(MessageBase.STATUS_PROP.get(), 4);
    set(MessageBase.ACKCOUNT_PROP.get(), 1);
    return self();
  }

  public B withRetryCount(int retryCount) {
    set(MessageBase.RETRYCOUNT_PROP.get(), retryCount);
    return self();
  }

  public B withErrorCategory(ErrorCategory category) {
    set(MessageBase.ERRORCATEGORY_PROP.get(), category);
    return self();
  }

  public B withErrorStatus() {
    set(MessageBase.STATUS_PROP.get(), 3);
    set(MessageBase.ACKCOUNT_PROP.get(), 1);
    return self();
  }

  public B withDestinationId(Integer destinationId) {
    // The parameter is a boxed Integer, so null can be passed here; it is checked with
    // ArgCheck.nonNull before it is stored.
    ArgCheck.nonNull(destinationId, "destinationId");
    set(MessageBase.DESTINATIONID_PROP.get(), destinationId);
    return self();
  }

  public B withSenderRefId(String senderRefId) {
    set(MessageBase.SENDERREFID_PROP.get(), senderRefId);
    return self();
  }

  public B withDescription(String description) {
    set(MessageBase.DESCRIPTION_PROP.get(), description);
    return self();
  }

}
