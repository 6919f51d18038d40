/*
 * Keeps a process-wide, in-memory list of logged MessageContext events, reached through a lazily
 * created singleton. reset drops that instance, so the next instance() call builds a fresh logger
 * with an empty list. getLog returns a new list holding only the events for one destination id.
 */
package gw.api.event;

import entity.MessageContext;

import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.List;

public class EventLogger {

  private static LockingLazyVar<EventLogger> _instance = new LockingLazyVar<EventLogger>() {
    @Override
    protected EventLogger init() {
      return new EventLogger();
    }
  };

  private List<MessageContext> _events = new ArrayList<MessageContext>();

  private EventLogger() {}

  public static EventLogger instance() {
    return _instance.get();
  }

  public static void reset() {
    _instance.clear();
  }

  public void log(MessageContext event) {
    _events.add(event);
  }

  public List<MessageContext> getLog() {
    // With no argument, the filter uses destination id 100.
    return getLog(100);
  }

  public List<MessageContext> getLog(int destId) {
    ArrayList<MessageContext> result = new ArrayList<MessageContext>();
    for (MessageContext context : _events) {
      if (context.getDestID() == destId) {
        result.add(context);
      }
    }
    return result;
  }
}
