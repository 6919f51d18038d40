/*
 * Holds the settings of one performance test (script filename, thread count, minimum thread count,
 * user delay) under a parent job configuration, and drives that test's worker threads through
 * looping and ramp down. createLoopManager gives each caller a loop manager that ends either after
 * the job's loop count or when a countdown timer shared by the whole test expires. Whichever ends
 * first calls interruptAllThreads, and a static flag lets only the first call start ramp down.
 * Ramp down stops the job's looping, then a background thread interrupts every registered thread
 * of every test in the job until all are dead. joinWithThreads waits for this test's threads and
 * then for that background thread.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.testharness.PerfActionLoggers;

import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PerfTestConfigurationImpl extends BaseAbstractNode implements ISmokeTestPerfTestConfigurationInternal {

  /**
   * Parent job, read for the loop count, the duration, the sibling tests and stopLooping; neither
   * constructor assigns it, so setJobConfiguration must run before createLoopManager or ramp down,
   * or they throw NullPointerException.
   */
  private PerfJobConfigurationImpl _jobConfiguration;
  private String _scriptFilename;
  private int _threadCount;
  private int _userDelay;
  /**
   * Minimum thread count; in this class it is only stored and returned by getThreadMin.
   */
  private int _min;


  /**
   * Creates both lists so that addThread and createLoopManager work on any instance.
   */
  public PerfTestConfigurationImpl() {
    _threadsThatArePartOfThisTest = new ArrayList<>();
    _allLoopManagers = new ArrayList<>();
  }

  public PerfTestConfigurationImpl( PerfJobConfigurationImpl jobConfiguration, String scriptFilename, int threadCount, int numMinThread, int userDelay ) {
    this();
    // Registers with the parent before the fields below are assigned.
    jobConfiguration.addChild( this );
    _scriptFilename = scriptFilename;
    _threadCount = threadCount;
    _min = numMinThread;
    _userDelay = userDelay;
  }

  PerfJobConfigurationImpl getJobConfiguration() {
    return _jobConfiguration;
  }

  void setJobConfiguration( PerfJobConfigurationImpl jobConfiguration ) {
    _jobConfiguration = jobConfiguration;
  }

  @Override
  public String getScriptFilename() {
    return _scriptFilename;
  }

  @Override
  public int getThreadCount() {
    return _threadCount;
  }

  @Override
  public int getUserDelay() {
    return _userDelay;
  }

  @Override
  public GMeterLoopManager createLoopManager() {
    GMeterLoopManager loopManager;
    // Any loop count above zero selects counted iterations, e.g. 5 gives an iteration manager;
    // zero or a negative count selects the duration timer instead.
    if( _jobConfiguration.getTestLoopCount() > 0 ) {
      loopManager = new PerfIterationLoopManager();
    }
    else {
      loopManager = new PerfDurationLoopManager();
    }
    // Each manager is kept so that activateLooping can activate all of them later.
    _allLoopManagers.add( loopManager );
    return loopManager;
  }

  public void setScriptFilename( String scriptFilename ) {
    _scriptFilename = scriptFilename;
  }

  public void setThreadCount( int threadCount ) {
    _threadCount = threadCount;
  }

  public void setUserDelay( int userDelay ) {
    _userDelay = userDelay;
  }

  public void setThreadMin( int min ) {
    _min = min;
  }

  public void addThread( Thread thread ) {
    _threadsThatArePartOfThisTest.add( thread );
  }

  /**
   * Joins in registration order, blocking until each thread ends, then joins the interrupt thread;
   * that field is static and stays null until ramp down has started.
   */
  public void joinWithThreads() throws InterruptedException {
    for( Thread thread : _threadsThatArePartOfThisTest ) {
      PerfActionLoggers.FRAMEWORK.debug("Joining with " + thread.getName());
      thread.join();
      PerfActionLoggers.FRAMEWORK.debug("Joined with " + thread.getName());
    }
    
    if( _interruptThread != null ) {
      _interruptThread.join();
    }
  }

  private static class InterruptThread extends Thread {
    /**
     * Ten minutes before the first thread dump.
     */
    private static final long INITIAL_THREAD_DUMP_INTERVAL_MILLIS = 600_000;
    private final PerfTestConfigurationImpl _perfTestConfiguration;
    private long _threadDumpIntervalMillis = INITIAL_THREAD_DUMP_INTERVAL_MILLIS;

    public InterruptThread( PerfTestConfigurationImpl perfTestConfiguration ) {
      super("Perf test interrupt thread");
      _perfTestConfiguration = perfTestConfiguration;
    }

    @Override
    public void run() {
      List<Thread> threads = findTestThreads();
      Map<String, AtomicInteger> threadInterruptCounts = initialInterruptThreads(threads);
      continueInterruptingThreadsUntilDead(threads, threadInterruptCounts);
      PerfActionLoggers.FRAMEWORK.info( "[ramp down] All test threads are dead. Ramp down complete." );
    }

    private List<Thread> findTestThreads() {
      // Gathers the threads of every test configuration in the job, not only this one, so one
      // trigger ramps down the whole job.
      List<PerfTestConfigurationImpl> testConfigurationList = _perfTestConfiguration.getJobConfiguration().getTestConfigurations();
      List<Thread> threads = new LinkedList<Thread>();
      for( PerfTestConfigurationImpl testConfiguration : testConfigurationList ) {
        threads.addAll( testConfiguration._threadsThatArePartOfThisTest );
      }
      return threads;
    }

    private Map<String, AtomicInteger> initialInterruptThreads(List<Thread> threads) {
      Map<String, AtomicInteger> threadInterruptCounts = new HashMap<String, AtomicInteger>();

      PerfActionLoggers.FRAMEWORK.info( "[ramp down] Interrupting {} threads..", threads.size() );
      for( Thread thread : threads ) {
        thread.interrupt();
        // Each thread starts with a count of 1, keyed by name; threads that share a name share one
        // entry.
        threadInterruptCounts.put( thread.getName(), new AtomicInteger( 1 ) );
        PerfActionLoggers.FRAMEWORK.debug( "[ramp down] Interrupted Thread '{}'", thread.getName() );
        pauseBetweenInterrupt();
      }
      return threadInterruptCounts;
    }

    private void continueInterruptingThreadsUntilDead(List<Thread> threads, Map<String, AtomicInteger> threadInterruptCounts) {
      // First dump falls ten minutes after re-interrupting starts.
      long threadDumpThreshold = System.currentTimeMillis() + _threadDumpIntervalMillis;

      // Zero makes the first wait a full two seconds.
      long iterationStart = 0;

      // No time limit: this ends only when every thread has been found dead and removed.
      while( !threads.isEmpty() ) {

        waitBetweenForcedInterruptAttempts(iterationStart);

        PerfActionLoggers.FRAMEWORK.info( "[ramp down] {} test threads potentially left alive. Checking each of them and re-interrupting if found to be still alive.", threads.size() );

        iterationStart = interruptThreads(threads, threadInterruptCounts);

        if( threadDumpRequired( threads, threadDumpThreshold ) ) {
          threadDumpThreshold = logThreadDump( threadDumpThreshold );
        }
      }
    }

    private void waitBetweenForcedInterruptAttempts(long  iterationStart) {
      long iterationEnd = System.currentTimeMillis();
      // Keeps pass starts about two seconds apart: if the last pass began 500 ms ago, it sleeps
      // 1500 ms; if it began 2500 ms ago, the value is negative and it does not sleep.
      int diffToTwoSeconds = iterationStart > 0 ? 2_000 - (int) ( iterationEnd - iterationStart ) : 2_000;
      if( diffToTwoSeconds > 0 ) {
        try {
          Thread.sleep( diffToTwoSeconds );
        }
        catch( InterruptedException e ) {
          // Restores the interrupt flag and carries on rather than abandoning ramp down.
          Thread.currentThread().interrupt();
          PerfActionLoggers.FRAMEWORK.warn( "[ramp down] Interrupt thread itself has been interrupted! Resuming..." );
        }
      }
    }

    /**
     * Returns this pass's start time, which the next wait is measured from.
     */
    private long interruptThreads(List<Thread> threads, Map<String, AtomicInteger> threadInterruptCounts) {
      long iterationStart = System.currentTimeMillis();
      for( Iterator<Thread> it = threads.iterator(); it.hasNext(); ) {
        Thread thread = it.next();
        if( thread.isAlive() ) {
          String threadName = thread.getName();
          // A thread whose flag is still set has not consumed the earlier interrupt, so it is only
          // logged, not interrupted again.
          if( thread.isInterrupted() ) {
            PerfActionLoggers.FRAMEWORK.debug( "[ramp down] Thread '{}' already interrupted but still alive!", threadName );
          }
          else {
            thread.interrupt();
            // The map entry exists from the first pass, because that pass interrupted the same
            // list.
            int interruptCount = threadInterruptCounts.get( threadName ).incrementAndGet();
            PerfActionLoggers.FRAMEWORK.debug( "[ramp down] Thread '{}' interrupted again - Interrupted {} times.", threadName, interruptCount );
          }
        }
        else {
          // Removing through the iterator shrinks the list, so later passes only visit survivors.
          it.remove();
        }
        // Pauses after every thread, live or dead, so a pass over 100 threads takes at least 300
        // ms.
        pauseBetweenInterrupt();
      }
      return iterationStart;
    }

    private boolean threadDumpRequired(List<Thread> threads, long threadDumpThreshold) {
      return !threads.isEmpty() && System.currentTimeMillis() > threadDumpThreshold;
    }

    /**
     * Dumps every thread in the JVM, sorted by name, and doubles the interval: dumps fall 10, 30
     * and 70 minutes after re-interrupting starts.
     */
    private long logThreadDump(long threadDumpThreshold) {
      Map<Thread,StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
      StringBuilder message = new StringBuilder();
      message.append( "[ramp down] Threads taking too long to die; dumping current thread states:\n" );
      List<Thread> threads = new ArrayList<>( stackTraces.keySet() );
      Collections.sort( threads, (t1, t2) -> t1.getName().compareTo( t2.getName() ) );
      for( Thread thread : threads ) {
        message.append( "\n  " ).append( thread ).append( "\n" );
        for( StackTraceElement stackTraceElement : stackTraces.get( thread ) ) {
          message.append( "    " ).append( stackTraceElement ).append( "\n" );
        }
      }
      message.append( "\n" );
      PerfActionLoggers.FRAMEWORK.warn( message.toString() );
      _threadDumpIntervalMillis *= 2;
      return threadDumpThreshold + _threadDumpIntervalMillis;
    }

    private void pauseBetweenInterrupt() {
      try {
        Thread.sleep( 3 );
      }
      catch( InterruptedException ignored ) {
        // Restores the flag instead of swallowing the interrupt.
        Thread.currentThread().interrupt();
      }
    }
  }

  public int getThreadMin() {
    return _min;
  }

  /**
   * Threads registered by addThread; the interrupt thread reads it directly on every sibling.
   */
  private List<Thread> _threadsThatArePartOfThisTest;
  private List<GMeterLoopManager> _allLoopManagers;

  /**
   * Static, so one interrupt thread serves all instances.
   */
  private static Thread _interruptThread;
  /**
   * Static and never reset here, so ramp down starts at most once for all instances of this class.
   */
  private static final AtomicBoolean _interruptCalled = new AtomicBoolean( false );
  private static void interruptAllThreads( PerfTestConfigurationImpl perfTestConfiguration ) {
    // Only the first caller starts the ramp down
    if( _interruptCalled.compareAndSet( false, true ) ) {
      PerfActionLoggers.FRAMEWORK.info( "[ramp down] Starting ramp down. About to interrupt all the user threads and stop the recording of response times." );
      // Stops the job's looping before any thread is interrupted.
      perfTestConfiguration.getJobConfiguration().stopLooping();
      PerfActionLoggers.FRAMEWORK.info( "[ramp down] All response time recording has been stopped" );
      _interruptThread = new InterruptThread( perfTestConfiguration );
      _interruptThread.start();
    }
  }

  private class PerfIterationLoopManager extends GMeterLoopManager {

    private int _testLoopIndex = 0;

    public PerfIterationLoopManager() {
    }

    @Override
    public boolean isLoopFinished() {
      // Counts before comparing: with a loop count of 3, calls 1 to 3 return false and call 4
      // returns true, so exactly three loops finish.
      _testLoopIndex++;
      boolean loopIsDone = _testLoopIndex > _jobConfiguration.getTestLoopCount();
      if( loopIsDone ) {
        PerfActionLoggers.FRAMEWORK.info( "[ramp down] Required number of loops have been completed. Will initiate ramp down if no other thread has triggered it yet." );
        // Each manager counts on its own, so the first thread to reach the count ramps down every
        // thread.
        interruptAllThreads( PerfTestConfigurationImpl.this );
      }
      return loopIsDone;
    }

    @Override
    public boolean isDoneWithoutAdvance() {
      // An iteration count is only checked while advancing, so this never reports done.
      return false;
    }

    @Override
    public int getLoopCount() {
      return _testLoopIndex;
    }
  }

  private class PerfDurationLoopManager extends GMeterLoopManager {

    private int _testLoopIndex = 0;

    public PerfDurationLoopManager() {
    }

    @Override
    public boolean isLoopFinished() {
      _testLoopIndex++;
      // Counts the loop, then defers to the timer that all this test's duration managers share.
      return isDoneWithoutAdvance();
    }

    @Override
    public boolean isDoneWithoutAdvance() {
      return getTimer().isTimedOut();
    }

    @Override
    public int getLoopCount() {
      return _testLoopIndex;
    }

    @Override
    public void activateLooping() {
      super.activateLooping();
      GMeterDurationCountdownTimerThread timer = getTimer();
      // timerStarted belongs to the outer instance, so only the first manager activated starts the
      // timer.
      if ( timerStarted.compareAndSet(false, true) ) {
        timer.start();
        PerfActionLoggers.FRAMEWORK.debug("Thread '{} started duration countdown timer for TestConfiguration '{}'.", Thread.currentThread().getName(), this);
      }
    }
  }

  private AtomicBoolean timerCreated = new AtomicBoolean();
  private AtomicBoolean timerStarted = new AtomicBoolean();
  private GMeterDurationCountdownTimerThread getTimer()
  {
    // The flag ensures only one timer is created per test configuration.
    if (timerCreated.compareAndSet(false, true)) {
      PerfActionLoggers.FRAMEWORK.debug("Thread '{} created duration countdown timer for TestConfiguration '{}'.", Thread.currentThread().getName(), this);
      timer =  new GMeterDurationCountdownTimerThread();
    }
    return timer;
  }

  private GMeterDurationCountdownTimerThread timer;

  private class GMeterDurationCountdownTimerThread extends Thread {

    private volatile boolean _timedOut = false;
    private volatile boolean _started = false;

    public GMeterDurationCountdownTimerThread() {
      // Daemon, so the sleeping timer does not keep the JVM alive.
      setDaemon( true );
    }

    public boolean isTimedOut() {
      return _timedOut;
    }

    public boolean isStarted() {
      return _started;
    }

    @Override
    public void run() {
      _started = true;
      try {
        PerfActionLoggers.FRAMEWORK.info( "[main loop] Duration countdown timer started for ramp down; will sleep for {} seconds).",
          _jobConfiguration.getTestDurationSeconds() );
        // Sleeps for the job's duration in milliseconds, e.g. 60 seconds gives 60000.
        Thread.sleep( _jobConfiguration.getTestDurationSeconds() * 1_000 );
        PerfActionLoggers.FRAMEWORK.info( "[ramp down] Duration countdown timer woken up. Will initiate ramp down if no other thread has triggered it yet." );
      }
      catch( InterruptedException e ) {
        Thread.currentThread().interrupt();
        PerfActionLoggers.FRAMEWORK.info( "[ramp down] Duration countdown timer interrupted. Will initiate ramp down if no other thread has triggered it yet." );
      }
      // Set whether the sleep finished or was interrupted, so either way duration loops end at
      // their next check.
      _timedOut = true;
      interruptAllThreads( PerfTestConfigurationImpl.this );
    }
  }

  /**
   * Notifies each thread's listeners, then activates every manager created by createLoopManager;
   * every registered thread must be a GMeterTest or the cast fails.
   */
  public void activateLooping() {
    _threadsThatArePartOfThisTest.forEach( thread -> {
      GMeterTest gmeterTest = (GMeterTest) thread;
      gmeterTest.getListeners().forEach( IPerfEventListener::loopingStarted );
    } );
    _allLoopManagers.forEach( GMeterLoopManager::activateLooping );
  }

  /**
   * Only notifies listeners; loop managers are left untouched.
   */
  public void stopLooping() {
    _threadsThatArePartOfThisTest.forEach( thread -> {
      GMeterTest gmeterTest = (GMeterTest) thread;
      gmeterTest.getListeners().forEach( IPerfEventListener::loopingStopped );
    } );
  }

  /**
   * Writes an open tag with this object's attributes followed by its close tag, wrapping
   * reflective failures in an unchecked exception.
   */
  protected void toXml( StringBuilder strbuf ) {
    try {
      Class clazz = getClass();
      PerfJobConfigurationImpl.generateTagWithAttributes( clazz, strbuf, this );
      PerfJobConfigurationImpl.generateCloseTag( clazz, strbuf );
    }
    catch( ReflectiveOperationException e ) {
      throw new RuntimeException( e );
    }
  }

  /**
   * Compares only script filename, thread count and user delay; the minimum thread count and the
   * job are ignored, and a null script filename throws.
   */
  @Override
  public boolean equals( Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    PerfTestConfigurationImpl that = (PerfTestConfigurationImpl) o;

    if( _threadCount != that._threadCount ) return false;
    if( _userDelay != that._userDelay ) return false;
    if( !_scriptFilename.equals( that._scriptFilename ) ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, combined with multiplier 29, so equal objects hash
    // alike.
    int result = _scriptFilename.hashCode();
    result = 29 * result + _threadCount;
    result = 29 * result + _userDelay;
    return result;
  }
}
