// Stand-in for the platform's generated entity Message: an outgoing integration message.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Declares sixteen property handles with one getter each, plus reportAck; getStatus returns a
 * primitive int while the other counts are boxed Integer, so only the status can never be null
 * here.
 */
public interface Message extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Message");
  StandInEntityType.Prop DESTINATIONID_PROP = new StandInEntityType.Prop("Message", "DestinationID");
  StandInEntityType.Prop STATUS_PROP = new StandInEntityType.Prop("Message", "Status");
  StandInEntityType.Prop ACKCOUNT_PROP = new StandInEntityType.Prop("Message", "AckCount");
  StandInEntityType.Prop CREATIONTIME_PROP = new StandInEntityType.Prop("Message", "CreationTime");
  StandInEntityType.Prop DESCRIPTION_PROP = new StandInEntityType.Prop("Message", "Description");
  StandInEntityType.Prop DUPLICATECOUNT_PROP = new StandInEntityType.Prop("Message", "DuplicateCount");
  StandInEntityType.Prop ERRORCATEGORY_PROP = new StandInEntityType.Prop("Message", "ErrorCategory");
  StandInEntityType.Prop ERRORDESCRIPTION_PROP = new StandInEntityType.Prop("Message", "ErrorDescription");
  StandInEntityType.Prop EVENTNAME_PROP = new StandInEntityType.Prop("Message", "EventName");
  StandInEntityType.Prop EVENTROOTKEY_PROP = new StandInEntityType.Prop("Message", "EventRootKey");
  StandInEntityType.Prop OBJECTKEY_PROP = new StandInEntityType.Prop("Message", "ObjectKey");
  StandInEntityType.Prop PAYLOAD_PROP = new StandInEntityType.Prop("Message", "Payload");
  StandInEntityType.Prop RETRYCOUNT_PROP = new StandInEntityType.Prop("Message", "RetryCount");
  StandInEntityType.Prop SENDERREFID_PROP = new StandInEntityType.Prop("Message", "SenderRefID");
  StandInEntityType.Prop SENDORDER_PROP = new StandInEntityType.Prop("Message", "SendOrder");
  StandInEntityType.Prop SENDTIME_PROP = new StandInEntityType.Prop("Message", "SendTime");

  Integer getDestinationID();

  int getStatus();

  Integer getAckCount();

  java.util.Date getCreationTime();

  String getDescription();

  Integer getDuplicateCount();

  typekey.ErrorCategory getErrorCategory();

  String getErrorDescription();

  String getEventName();

  String getEventRootKey();

  String getObjectKey();

  String getPayload();

  Integer getRetryCount();

  String getSenderRefID();

  Integer getSendOrder();

  java.util.Date getSendTime();

  /** Acknowledges the message as sent. */
  void reportAck();
}
