/*
 * Runs data generation in three phases: single-threaded pre-generation, then a multi-threaded
 * phase where a fixed pool runs one task per thread id, then single-threaded post-generation. Each
 * phase is wrapped in a profiler frame and a JMX phase tracker, and logs its start, finish and
 * duration. Subclasses supply the work for each phase and the thread counts for test and normal
 * runs. Settings come from the Properties given to the constructor. The first worker failure found
 * is rethrown, which ends the run before the post phase.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.profiler.ToolsProfilerTag;
import com.elnovio.pl.performance.management.jmx.DatagenMBeanUtil;
import com.elnovio.pl.performance.management.jmx.DatagenPhaseTracker;
import com.elnovio.pl.performance.management.jmx.DatagenSeedGenProgressTrackerMBean;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.testharness.datagen.DataGenContext;

import gw.api.profiler.ProfilerFrame;
import gw.pl.util.ExceptionUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public abstract class GenPerfDataBase {
  /**
   * Prefix of the RuntimeException a failing worker throws; the worker's thread id is appended to
   * it.
   */
  protected static String THREAD_EXCEPTION_MESSAGE =
    "Error during handleMultiThreadedGeneration in thread: ";
  protected Properties _props;
  protected int _totalUnits;
  protected int _prevUnits;
  /**
   * Assigned anew by each multi-threaded phase and shut down right after its tasks are submitted.
   */
  protected ExecutorService _threadPool;
  protected boolean _shouldGenUsers;
  /**
   * Stays 0 until the multi-threaded phase starts, so getTotalThreads returns 0 during
   * pre-generation.
   */
  protected int _totalThreads;
  protected boolean _staging;
  /**
   * Runs as a field initializer, before the constructor body and before any subclass fields are
   * assigned, so an override of createSeedGenTrackerMBean cannot rely on subclass state.
   */
  protected DatagenSeedGenProgressTrackerMBean _seedGenProgressTrackerMBean = DatagenMBeanUtil.forceRegisterMBean(createSeedGenTrackerMBean());
  static Logger log = PLLoggerCategory.DATAGEN;

  public GenPerfDataBase(Properties props) {
    _props = props;
    // "units" is required: getInt throws IllegalArgumentException if it is missing or not an
    // integer, so construction fails before the other properties are read.
    _totalUnits = getInt(props, "units");
    _seedGenProgressTrackerMBean.setNumUnitsTotal(_totalUnits);
    final String prevUnitString = props.getProperty("prev");
    // Boolean.valueOf gives false for a missing property and for any text other than "true" in any
    // letter case.
    _shouldGenUsers = Boolean.valueOf(props.getProperty("shouldGenUsers"));
    _staging = Boolean.valueOf(props.getProperty("staging"));
    _prevUnits = 0;
    // "prev" is optional and defaults to 0 when absent or empty; a non-numeric value throws
    // NumberFormatException from parseInt instead of getInt's IllegalArgumentException.
    if (!StringUtils.isEmpty(prevUnitString)) {
      _prevUnits = Integer.parseInt(prevUnitString);
    }
  }

  /**
   * Subclasses override this to supply their own tracker; it is called during field
   * initialization.
   */
  protected DatagenSeedGenProgressTrackerMBean createSeedGenTrackerMBean() {
    return new DatagenSeedGenProgressTrackerMBean();
  }

  private int getInt(Properties props, String propertyName) {
    final String value = props.getProperty(propertyName);
    if (value == null) {
      throw new IllegalArgumentException(propertyName + " should be provided");
    }
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(propertyName + " should have an integer value but was " + value);
    }
  }

  /**
   * The phases run in order, and an exception in one skips the rest. The finally pops the profiler
   * frame and clears the active context's data selectors even on failure, but the total time is
   * logged only on success.
   */
  public void generate() {
    long start = System.currentTimeMillis();
    ProfilerFrame generate = Profiler.push(ToolsProfilerTag.GENERATE);
    try {
      singleThreadedPreGeneration();
      multiThreadedGeneration();
      singleThreadedPostGeneration();
    } finally {
      Profiler.pop(generate);
      DataGenContext.getActiveContext().clearDataSelectors();
    }
    long end = System.currentTimeMillis();
    final long duration = end - start;
    getLogger().info("Generate completed in " + prettyPrintMS(duration));
  }

  protected abstract int getNumberOfThreadsForGenerationMode();

  protected abstract int getNumberOfThreadsForUnitTestMode();

  protected abstract void handleSingleThreadedPreGeneration();

  /**
   * Called once per pool thread with ids 0 to totalThreads-1, all at the same time, so any state
   * shared between ids is used concurrently.
   */
  protected abstract void handleMultiThreadedGeneration(int threadId);

  protected abstract void handleSingleThreadedPostGeneration();

  private void singleThreadedPreGeneration() {
    long start = System.currentTimeMillis();
    final ProfilerFrame generateSTPre = Profiler.push(ToolsProfilerTag.GENERATESTPRE);
    getLogger().info("Single-Threaded Pre Generate started at " + convertMsToDateTime(start));
    final DatagenPhaseTracker progressTrackerForMBean = _seedGenProgressTrackerMBean.getPhaseTrackerByName("SingleThreadedPreGeneration").startTracking();
    try {
      handleSingleThreadedPreGeneration();
      progressTrackerForMBean.finishTracking();
    } finally {
      // finishTracking is reached only when the handler returns, so an active tracker here means
      // the handler threw; it is closed as an error, the exception propagates, and the finish logs
      // are skipped.
      if (progressTrackerForMBean.isActive()) {
        progressTrackerForMBean.finishTrackingDueToError();
      }
      Profiler.pop(generateSTPre);
    }
    long end = System.currentTimeMillis();
    getLogger().info("Single-Threaded Pre Generate finished at " + convertMsToDateTime(end));
    final long duration = end - start;
    getLogger().info("Single-Threaded Pre Generate completed in " + prettyPrintMS(duration));
  }

  public int getTotalThreads() {
    return _totalThreads;
  }

  private void multiThreadedGeneration() {
    long start = System.currentTimeMillis();
    final ProfilerFrame generateMT = Profiler.push(ToolsProfilerTag.GENERATEMT);
    getLogger().info("Multi Threaded Generate started at " + convertMsToDateTime(start));
    // Same tracking as the pre phase; a worker error rethrown by performMultiThreadedGeneration
    // closes this tracker as failed.
    final DatagenPhaseTracker progressTrackerForMBean = _seedGenProgressTrackerMBean.getPhaseTrackerByName("MultiThreadedGeneration").startTracking();
    try {
      performMultiThreadedGeneration();
      progressTrackerForMBean.finishTracking();
    } finally {
      if (progressTrackerForMBean.isActive()) {
        progressTrackerForMBean.finishTrackingDueToError();
      }
      Profiler.pop(generateMT);
    }
    long end = System.currentTimeMillis();
    final long duration = end - start;
    getLogger().info("Multi Threaded Generate finished at " + convertMsToDateTime(end));
    getLogger().info("Multi Threaded Generate completed in " + prettyPrintMS(duration));
  }

  private void performMultiThreadedGeneration() {
    // Must come first: createThreadPool and startMultiThreadedGeneration both read the count
    // through getTotalThreads.
    _totalThreads = getNumberOfGenerateThreads();
    this._seedGenProgressTrackerMBean.setNumThreadsForMultiThreadedGen(_totalThreads);
    _threadPool = createThreadPool();
    List<Future<?>> futures = startMultiThreadedGeneration();
    List<Throwable> errors = getGenerationErrors(futures);
    handleGenerationErrors(errors);
  }

  private int getNumberOfGenerateThreads() {
    if (InitTab.isRunningTests()) {
      return getNumberOfThreadsForUnitTestMode();
    } else {
      return getNumberOfThreadsForGenerationMode();
    }
  }

  private ExecutorService createThreadPool() {
    // Executors.newFixedThreadPool throws IllegalArgumentException for a count of zero or less, so
    // the thread-count methods must return at least 1.
    return Executors.newFixedThreadPool(getTotalThreads());
  }

  private List<Future<?>> startMultiThreadedGeneration() {
    List<Future<?>> futures = new ArrayList<Future<?>>(getTotalThreads());
    for (int i = 0; i < getTotalThreads(); i++) {
      // Each task gets its own id, and the pool has one thread per task, so all tasks run at once
      // rather than queueing.
      Runnable runnable = new SuperUserRunnable(new GenerateRunnable(i));
      futures.add(_threadPool.submit(runnable));
    }
    // shutdown only refuses new submissions and lets the submitted tasks run to the end; the
    // waiting is done through the futures in getGenerationErrors.
    _threadPool.shutdown();
    return futures;
  }

  /**
   * Polls the futures round robin, waiting up to 10 seconds on each, so one slow thread does not
   * delay noticing another's failure. A future counts as finished once it completes, with or
   * without error. After any pass that collected an error, polling stops. Example with three
   * threads: 0 times out, 1 has failed, 2 times out; the pass ends with one error and the loop
   * breaks while 0 and 2 keep running in the pool.
   */
  private List<Throwable> getGenerationErrors(List<Future<?>> futures) {
    List<Throwable> errors = new ArrayList<Throwable>();
    Set<Future<?>> finished = new HashSet<Future<?>>(futures.size());
    while (finished.size() < futures.size()) {
      for (int i = 0; i < futures.size(); i++) {
        final Future<?> future = futures.get(i);
        if (finished.contains(future)) {
          continue;
        }
        boolean hasError = false;
        try {
          future.get(10L, TimeUnit.SECONDS); // wait for 10 seconds (check other threads every 10 seconds)
        } catch (InterruptedException e) {
          errors.add(e);
          hasError = true;
        } catch (ExecutionException e) {
          // Unwraps ExecutionException so the list holds the exception thrown inside the task.
          errors.add(e.getCause());
          hasError = true;
        } catch (TimeoutException e) {
          // Skipping finished.add keeps this future in play for the next pass.
          continue; // this thread timed out, check next thread without adding to finished
        }
        if (!hasError) {
          getLogger().info("Thread " + i + " was completed without error.");
        }
        finished.add(future);
      }
      if (errors.size() > 0) {
        break;
      }
    }
    return errors;
  }

  private void handleGenerationErrors(List<Throwable> errors) {
    if (errors.size() > 0) {
      // Only the first collected error is passed on; the others in the list are not reported here.
      ExceptionUtil.throwUnchecked(errors.get(0));
    }
  }

  private void singleThreadedPostGeneration() {
    long start = System.currentTimeMillis();
    final ProfilerFrame generateSTPost = Profiler.push(ToolsProfilerTag.GENERATESTPOST);
    getLogger().info("Single-Threaded Post Generate started at " + convertMsToDateTime(start));
    final DatagenPhaseTracker progressTrackerForMBean = _seedGenProgressTrackerMBean.getPhaseTrackerByName("SingleThreadedPostGeneration").startTracking();
    try {
      handleSingleThreadedPostGeneration();
      progressTrackerForMBean.finishTracking();
    } finally {
      if (progressTrackerForMBean.isActive()) {
        progressTrackerForMBean.finishTrackingDueToError();
      }
      Profiler.pop(generateSTPost);
    }
    long end = System.currentTimeMillis();
    getLogger().info("Single-Threaded Post Generate finished at " + convertMsToDateTime(end));
    final long duration = end - start;
    getLogger().info("Single-Threaded Post Generate completed in " + prettyPrintMS(duration));
  }

  /**
   * Logs the full stack trace with the thread id, then rethrows wrapped, so the task's future
   * completes with an error that getGenerationErrors picks up.
   */
  private class GenerateRunnable implements Runnable {
    private final int threadId;

    public GenerateRunnable(int threadId) {
      this.threadId = threadId;
    }

    @Override
    public void run() {
      try {
        handleMultiThreadedGeneration(threadId);
      } catch (Throwable t) {
        getLogger().error("Error on Thread " + threadId + ": " + ExceptionUtil.getStackTrace(t));
        throw new RuntimeException(THREAD_EXCEPTION_MESSAGE + threadId, t);
      }
    }
  }

  public int getTotalUnits() {
    return _totalUnits;
  }

  protected Logger getLogger() {
    return log;
  }

  /**
   * Splits the duration into hours, minutes, seconds and milliseconds and leaves out the zero
   * parts. Example: 3,723,045 gives 1h, leaving 123,045; that gives 2m, leaving 3,045; that gives
   * 3s, leaving 45, so the result is "1h 2m 3s 45ms". Zero or a negative input gives "0 ms".
   */
  public static String prettyPrintMS(long remainingMS) {
    int hours = 0;
    int minutes = 0;
    int seconds = 0;
    int msInOneHour = 3600000;
    int msInOneMinute = 60000;
    if (remainingMS >= msInOneHour) {
      hours = (int) (remainingMS / msInOneHour);
      remainingMS %= msInOneHour;
    }
    if (remainingMS >= msInOneMinute) {
      minutes = (int) (remainingMS / msInOneMinute);
      remainingMS %= msInOneMinute;
    }
    if (remainingMS >= 1000L) {
      seconds = (int) (remainingMS / 1000L);
      remainingMS %= 1000L;
    }

    StringBuilder time = new StringBuilder(100);
    if (hours > 0) {
      time.append(hours).append("h ");
    }
    if (minutes > 0) {
      time.append(minutes).append("m ");
    }
    if (seconds > 0) {
      time.append(seconds).append("s ");
    }
    if (remainingMS > 0) {
      time.append(remainingMS).append("ms");
    }
    if (time.length() == 0) {
      time.append("0 ms");
    }
    // trim drops the trailing space left when no millisecond part is appended, e.g. 60,000 gives
    // "1m".
    return time.toString().trim();
  }

  public static String convertMsToDateTime(long ms) {
    Date dateTime = new Date(ms);
    // A new SimpleDateFormat is made on each call because instances are not thread-safe. It uses
    // the default time zone and locale, with milliseconds after a colon.
    DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss:SSS");
    return dateFormat.format(dateTime);
  }
}
