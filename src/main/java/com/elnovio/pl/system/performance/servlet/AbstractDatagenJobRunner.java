package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.ExceptionUtil;

import java.util.Properties;

/**
 * Base for the tasks of running a datagen job in a background thread.
 */
public abstract class AbstractDatagenJobRunner implements Runnable {

  /** The datagen job is still running */
  public static final int RUNNING = 0;
  /** The datagen job is done */
  public static final int DONE = 1;
  /** The datagen job is in error */
  public static final int ERROR = -1;
  
  /** The properties to pass to the datagen job. */
  protected Properties _props = null;
  /** The description of the datagen job. */
  protected String _desc = null;
  
  /** The unique id of the datagen job. */
  protected String _id = null;
  /** The background thread to long-running datagen job. */
  protected Thread _thread = null;
  /** Any errors that occurred. */
  protected Throwable _error = null;

  /**
   * Clears all job state without stopping a running thread. Afterwards getJobStatus reports that
   * there is no datagen job for any id.
   */
  public void reset() {
    _props = null;
    _desc = null;
    _id = null;
    _thread = null;
    _error = null;
  }
  
  public String getDescription() {
    return _desc;
  }
  
  public Throwable getError() {
    return _error;
  }
  
  public synchronized String getId() {
    return _id;
  }
  
  /**
   * Order matters: a live thread reports RUNNING even if an error is already recorded. ERROR
   * versus DONE is decided only once the thread has ended. Throws when no job was ever started or
   * the id is not the current one.
   */
  public synchronized int getJobStatus(String id) {
    if (_thread == null) {
      throw new IllegalArgumentException("There is no datagen job");
    }
    else if (!id.equals(getId())) {
      throw new IllegalArgumentException(id + " does not match current datagen job " + getId());
    }
    else if (_thread.isAlive()) {
      return RUNNING;
    }
    else if (hasError()) {
      return ERROR;
    }
    else {
      return DONE;
    }
  }
  
  public boolean hasError() {
    return _error != null;
  }
  
  public synchronized boolean isAlive() {
    return _thread != null && _thread.isAlive();
  }
  
  /**
   * Only one job at a time per runner. The id is the start time in milliseconds. Fields are set
   * before the thread starts so run() sees this job's props, and the previous job's error is
   * cleared.
   */
  public synchronized String newJob(Properties props) {
    if (isAlive()) {
      throw new IllegalStateException("Can't start a new datagen job until current job finishes " + getId());
    }
    _id = String.valueOf(System.currentTimeMillis());
    _props = props;
    _error = null;
    // Runs on the caller's thread before the job thread exists, so subclasses may rewrite _props
    // or set _desc here.
    prepareForStartingNewJob();
    _thread = new Thread(this);
    _thread.start();
    return _id;
  }
  
  protected void prepareForStartingNewJob() {
    // allow subclasses to override
  }
  
  /**
   * The error is both kept for status queries and logged with its stack trace.
   */
  protected void setError(Throwable t) {
    _error = t;
    PLLoggerCategory.DATAGEN.error( _error + "\n" + ExceptionUtil.getStackTrace(_error));
  }  

}
