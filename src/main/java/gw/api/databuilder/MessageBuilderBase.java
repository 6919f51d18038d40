/*
 * Base builder for Message beans. The constructor sets a default destination id and event name,
 * and it registers a populator. Once the bean exists, the populator fills in any missing creation
 * and send times and, for some statuses, sets send-lock timestamps around the send time. The with*
 * methods record property values and return self(), so subclass builders chain with their own
 * type.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Message;

import gw.api.databuilder.populator.BeanPopulator;
import gw.api.util.DateUtil;
import gw.lang.reflect.IType;
import gw.pl.util.ArgCheck;

import java.util.Date;

import typekey.ErrorCategory;

public class MessageBuilderBase<T extends Message, B extends MessageBuilderBase<T, B>> extends DataBuilder<T, B> {

  /**
   * The default DestinationID that the constructor sets; withDestinationId replaces it.
   */
  public static final int EMAIL_DESTINATION_ID = 65;

  public MessageBuilderBase() {
    this(Message.TYPE.get());
  }

  public MessageBuilderBase(IType type) {
    super(type);
    set(Message.DESTINATIONID_PROP.get(), EMAIL_DESTINATION_ID);
    set(Message.EVENTNAME_PROP.get(), "event");

    // Registered at priority 999. The populator only fills timestamps that are still null, so
    // values given through withCreationTime or withSendTime are kept.
    addPopulator(999, new BeanPopulator<Message>() {
      @Override
      public void execute(Message bean) {
        Date createDate = bean.getCreationTime();
        Date sendDate = bean.getSendTime();

        // Set the create date and/or send date to some value, if they are not already set

        if (createDate == null) {
          // With neither time set, creation is put two seconds before now and send one second
          // before now.
          if (sendDate == null) {
            createDate = DateUtil.addSeconds(DateUtil.currentDate(), -2);
            sendDate = DateUtil.addSeconds(DateUtil.currentDate(), -1);
            InternalMethods.asMessageInternal(bean).setSendTime(sendDate);
          } else {
            // Only the send time was given, so creation is put one second before it.
            createDate = DateUtil.addSeconds(sendDate, -1);
          }
          InternalMethods.asMessageInternal(bean).setCreationTime(createDate);
        }
        if (sendDate == null) {
          // Only the creation time was given, so send is put one second after it.
          sendDate = DateUtil.addSeconds(createDate, 1);
          InternalMethods.asMessageInternal(bean).setSendTime(sendDate);
        }

        // At this point, we know that sendDate has been set, and it is after createDate.
        // Set BeforeSend*, SendLock*, and AfterSend* columns.

        final long time = sendDate.getTime();
        // Statuses 2, 3 and 4 fall through and share the block for 10 to 12. Status 1, set by
        // withPendingSendStatus, and any other value get no lock timestamps.
        switch (bean.getStatus()) {
          case 2:
          case 3:
          case 4:

          case 10:
          case 11:
          case 12:
            // Offsets are in milliseconds around the send time T: lock at T-5, locked at T-4,
            // before-send at T-3, send lock at T-2, send locked at T-1 and after-send at T+1. For
            // example, a T ending in .000 gives .995 through .999, then .001.
            InternalMethods.asMessageInternal(bean).setBeforeSendLockTime(new Date(time - 5));
            InternalMethods.asMessageInternal(bean).setBeforeSendLockedTime(new Date(time - 4));
            InternalMethods.asMessageInternal(bean).setBeforeSendTime(new Date(time - 3));

            InternalMethods.asMessageInternal(bean).setSendLockTime(new Date(time - 2));
            InternalMethods.asMessageInternal(bean).setSendLockedTime(new Date(time - 1));

            InternalMethods.asMessageInternal(bean).setAfterSendTime(new Date(time + 1));
            break;
          default:
            // Nothing
        }
      }
    });
  }

  public B withEventName(String eventName) {
    set(Message.EVENTNAME_PROP.get(), eventName);
    return self();
  }

  public B withSendTime(Date SendTime) {
    set(Message.SENDTIME_PROP.get(), SendTime);
    return self();
  }

  public B withStatus(int status) {
    set(Message.STATUS_PROP.get(), status);
    return self();
  }

  public B withPendingSendStatus() {
    set(Message.STATUS_PROP.get(), 1);
    return self();
  }

  public B withPendingAckStatus() {
    set(Message.STATUS_PROP.get(), 2);
    return self();
  }

  /**
   * Sets status 4 with an ack count of 1. Like withErrorStatus, this status also gets the lock
   * timestamps from the populator.
   */
  public B withRetryableErrorStatus() {
    set(Message.STATUS_PROP.get(), 4);
    set(Message.ACKCOUNT_PROP.get(), 1);
    return self();
  }

  public B withRetryCount(int retryCount) {
    set(Message.RETRYCOUNT_PROP.get(), retryCount);
    return self();
  }

  public B withErrorCategory(ErrorCategory category) {
    set(Message.ERRORCATEGORY_PROP.get(), category);
    return self();
  }

  public B withErrorStatus() {
    set(Message.STATUS_PROP.get(), 3);
    set(Message.ACKCOUNT_PROP.get(), 1);
    return self();
  }

  public B withDestinationId(Integer destinationId) {
    // Null is rejected, so the constructor's default can be replaced but never cleared.
    ArgCheck.nonNull(destinationId, "destinationId");
    set(Message.DESTINATIONID_PROP.get(), destinationId);
    return self();
  }

  public B withSenderRefId(String senderRefId) {
    set(Message.SENDERREFID_PROP.get(), senderRefId);
    return self();
  }

  public B withDescription(String description) {
    set(Message.DESCRIPTION_PROP.get(), description);
    return self();
  }

  public B withAckCount(int ackCount) {
    set(Message.ACKCOUNT_PROP.get(), ackCount);
    return self();
  }

  public B withDuplicateCount(int duplicateCount) {
    set(Message.DUPLICATECOUNT_PROP.get(), duplicateCount);
    return self();
  }

  public B withObjectKey(String objectKey) {
    set(Message.OBJECTKEY_PROP.get(), objectKey);
    return self();
  }

  public B withCreationTime(Date creationTime) {
    set(Message.CREATIONTIME_PROP.get(), creationTime);
    return self();
  }

  public B withSendOrder(int sendOrder) {
    set(Message.SENDORDER_PROP.get(), sendOrder);
    return self();
  }

  public B withEventRootKey(String eventRootKey) {
    set(Message.EVENTROOTKEY_PROP.get(), eventRootKey);
    return self();
  }

  public B withErrorDescription(String errorDescription) {
    set(Message.ERRORDESCRIPTION_PROP.get(), errorDescription);
    return self();
  }

  public B withPayload(String payload) {
    set(Message.PAYLOAD_PROP.get(), payload);
    return self();
  }

}
