// Stand-in for the platform's generated type MessageContext: an event raised for a messaging destination.
package entity;

public interface MessageContext {
  /** The id of the messaging destination the event is for. */
  int getDestID();

  /** The name of the event. */
  String getEventName();
}
