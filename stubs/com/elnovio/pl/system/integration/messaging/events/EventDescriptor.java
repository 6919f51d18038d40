// Stand-in for the platform's description of an event raised on an entity, with the root entity it belongs to.
package com.elnovio.pl.system.integration.messaging.events;

public class EventDescriptor {
  private final String _eventName;
  private final String _rootEntity;

  public EventDescriptor(String eventName, String rootEntity) {
    _eventName = eventName;
    _rootEntity = rootEntity;
  }

  public String getEventName() {
    return _eventName;
  }

  public String getRootEntity() {
    return _rootEntity;
  }
}
