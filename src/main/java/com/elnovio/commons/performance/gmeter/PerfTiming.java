package com.elnovio.commons.performance.gmeter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Class for recording performance testing events.  Events are forwarded to the listeners registered
 * on the current thread.
 */
@SuppressWarnings({"MalformedFormatString"})
public class PerfTiming {

  // Listeners are per thread: a listener added on one thread never sees events raised on another,
  // and each thread starts with no listeners.
  private static final ThreadLocal<List<IPerfEventListener>> _eventListeners = new ThreadLocal<List<IPerfEventListener>>();

  public static void addEventListener(IPerfEventListener listener) {
    getEventListeners().add(listener);
  }

  // Creates and stores the thread's list on first use, so callers never see null and adding a
  // listener needs no prior setup.
  private static List<IPerfEventListener> getEventListeners() {
    List<IPerfEventListener> listeners = _eventListeners.get();
    if (listeners == null) {
      listeners = new ArrayList<IPerfEventListener>();
      _eventListeners.set(listeners);
    }
    return listeners;
  }

  /**
   * Used to log a context instance.
   *
   * @param loop           Loop number.
   * @param requestCount   Number of requests.
   * @param elapsedTime    Elapsed time.
   * @param waitTimeBefore Wait time.
   * @param locationFile   Location where this context is reported; the line number is appended.
   * @param treePathType   Event name.
   * @param treePath       Event data.
   */
  public static void context(int loop, int requestCount, int elapsedTime, long waitTimeBefore, String locationFile, String treePathType, String treePath) {
    // Always -1, so listeners receive locations ending in ":-1".
    int locationLine = getCurrentLineNumber();
    for (IPerfEventListener _eventListener : getEventListeners()) {
      _eventListener.context(
          loop,
          requestCount,
          elapsedTime,
          waitTimeBefore,
          locationFile + ":" + locationLine,
          treePathType,
          treePath
      );
    }
  }

  /**
   * Used to log the total elapsed time for an instance of a round trip.
   *
   * @param loop           Loop number.
   * @param requestTime    Time taken by the round trip.
   * @param waitTimeBefore Wait time.
   * @param locationFile   Location where this round trip is reported; the line number is appended.
   * @param eventName      A short display name for this round trip.
   * @param branchNames    Branches the round trip belongs to.
   */
  public static void roundTrip(int loop, int requestTime, long waitTimeBefore, String locationFile, String eventName, List<String> branchNames) {
    roundTrip(loop, requestTime, waitTimeBefore, locationFile, eventName, branchNames, false);
  }

  // When hadExternalPollingContext is true the event name gets "-with-write" appended, so "Save"
  // is reported as "Save-with-write" and counts as a separate event.
  public static void roundTrip(int loop, int requestTime, long waitTimeBefore, String locationFile, String eventName, List<String> branchNames, boolean hadExternalPollingContext) {
    int locationLine = getCurrentLineNumber();

    if (hadExternalPollingContext) {
      eventName = eventName + "-with-write";
    }

    for (IPerfEventListener _eventListener : getEventListeners()) {
      _eventListener.roundTrip(
          loop,
          requestTime,
          waitTimeBefore,
          locationFile + ":" + locationLine,
          eventName,
          branchNames
      );
    }
  }

  /**
   * Records key-value data attached to the loop.  Neither key nor value may contain line breaks or commas.
   */
  public static void attr(int requestCount, String key, String value) {
    // Both checks run before any listener is called, so a rejected key or value reaches no
    // listener.
    checkGtlToken("key", key);
    checkGtlToken("value", value);
    for (IPerfEventListener _eventListener : getEventListeners()) {
      _eventListener.attr(requestCount, key, value);
    }
  }

  /**
   * Reports a failure together with the exception that caused it.
   */
  public static void fail(String logMessage, String clientMessage, String folderName, String htmlContent, Exception e) {
    int locationLine = getCurrentLineNumber();
    for (IPerfEventListener _eventListener : getEventListeners()) {
      _eventListener.fail(
          logMessage,
          clientMessage,
          folderName,
          locationLine,
          htmlContent,
          e
      );
    }
  }

  /**
   * Reports a failure together with the page content.
   */
  public static void fail(String message, String folderName, String stringValueToDumpToFile, ByteBuffer webDriverBytesToHaveLoaded) {
    int locationLine = getCurrentLineNumber();
    for (IPerfEventListener eventListener : getEventListeners()) {
      eventListener.fail(
          message,
          folderName,
          locationLine,
          stringValueToDumpToFile,
          webDriverBytesToHaveLoaded
      );
    }
  }

  // Each listener gets two calls: the failure itself, then an otherEvent with the dump as result
  // and loop 0.
  public static void failWithoutGeneratingFailureFile(String message, String folderName, String dump) {
    int locationLine = getCurrentLineNumber();
    for (IPerfEventListener eventListener : getEventListeners()) {
      eventListener.failWithoutGeneratingFailureFile(
          message,
          folderName,
          locationLine,
          dump
      );

      eventListener.otherEvent(message, folderName, dump, 0);
    }
  }

  /**
   * Records the number of rows in a list view.
   */
  public static void setLVCount(String pageName, String moduleName, String lvName, int lvRowCount) {
    int locationLine = getCurrentLineNumber();
    for (IPerfEventListener eventListener : getEventListeners()) {
      eventListener.setLVCount(
          pageName,
          moduleName,
          locationLine,
          lvName,
          lvRowCount
      );
    }
  }


  /**
   * Called when looping starts.
   */
  public static void loopingStarted() {
    for (IPerfEventListener eventListener : getEventListeners()) {
      eventListener.loopingStarted();
    }
  }

  /**
   * Passes a message to all listeners for logging.
   *
   * @param message The text to log.
   */
  public static void log(String message) {
    for (IPerfEventListener _eventListener : getEventListeners()) {
      _eventListener.log(message);
    }
  }

  /**
   * Used to send assorted events for logging.
   */
  @Deprecated
  public static void other(String id, String data, String result, int loop) {
    for (IPerfEventListener _eventListener : getEventListeners()) {
      _eventListener.otherEvent(id, data, result, loop);
    }
  }

  // Line numbers are not tracked; always -1.
  private static int getCurrentLineNumber() {
    return -1;
  }

  // Throws IllegalArgumentException on the first newline, carriage return or comma; for "a,b" the
  // index is 1. A null string finds nothing and passes.
  private static void checkGtlToken(String argName, String s) {
    int pos = StringUtils.indexOfAny(s, new char[]{'\n', '\r', ','});
    if (pos >= 0) {
      throw new IllegalArgumentException("Illegal chararcter in argument \"" + argName + "\" at index: " + pos);
    }
  }

}
