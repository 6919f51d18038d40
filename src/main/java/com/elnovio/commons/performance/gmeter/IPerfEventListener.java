/*
 * Callback contract for recording performance events. Context and round-trip timings are keyed by
 * thread group, thread and timestamp, and failures carry an exception or a screenshot buffer. It
 * also takes per-thread attributes, LV counts per segment, looping start and stop notices and free
 * log messages. FAILURE_DIR gives implementers a shared name for a failures directory.
 */
package com.elnovio.commons.performance.gmeter;

import java.nio.ByteBuffer;
import java.util.List;

public interface IPerfEventListener {
  public static final String FAILURE_DIR = "FAILURES";

  public void context(int threadGroup, int threadNumber, int loop, long timeStamp, String eventName, String eventData, String contextMessage);

  public void roundTrip(int threadGroup, int threadNumber, long timeStamp, String fullyQualifiedScriptName, String atomicAction, List<String> branches);

  public void attr(int threadNumber, String key, String value);

  public void fail(String fullyQualifiedScriptName, String atomicAction, String branchName, int threadNumber, String message, Exception e);

  public void fail(String fullyQualifiedScriptName, String atomicAction, int threadNumber, String message, ByteBuffer screenShot);

  public void failWithoutGeneratingFailureFile(String fullyQualifiedScriptName, String atomicAction, int threadNumber, String message);

  public void setLVCount(String fullyQualifiedScriptName, String atomicAction, int threadNumber, String segment, int lvCount);

  public void loopingStarted();

  public void loopingStopped();

  public void log(String message);

  @Deprecated
  public void otherEvent(String eventName, String stepName, String data, int threadNumber);
}
