package com.elnovio.pl.performance.management.jmx;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class that tracks durations of progress of Datagen phases, for Datagen MBean.
 */
public class DatagenPhaseTracker {

  public static String PHASE_TIMES_DISPLAY_FORMAT = "MM/dd/yy HH:mm:ss";
  private String _phaseName;
  private long _startTime;
  private long _endTime;
  /**
   * Lifecycle runs PENDING, then RUNNING, then DONE or FAILED. Each step can happen once, and any
   * other transition throws IllegalStateException.
   */
  private DatagenPhaseTrackerStatus _status = DatagenPhaseTrackerStatus.PENDING;

  public DatagenPhaseTracker(String phaseName) {
    _phaseName = phaseName;
  }

  public String getPhaseName() {
    return _phaseName;
  }

  public long getStartTime() {
    return _startTime;
  }

  /**
   * Should be called when phase actually begins
   * @return <code>this</code> tracker
   */
  public DatagenPhaseTracker startTracking() {
    // Only a pending tracker can start, so the start time is set exactly once. Starting a running
    // or finished tracker throws.
    if (_status == DatagenPhaseTrackerStatus.PENDING) {
      _startTime = System.currentTimeMillis();
      _status = DatagenPhaseTrackerStatus.RUNNING;
      return this;
    }

    String errorMessage = String.format("Illegal attempt to start Phase Tracker '%s', having status '%s'", _phaseName, _status);
    throw new IllegalStateException(errorMessage);
  }
  
  public long getEndTime() {
    return _endTime;
  }

  public DatagenPhaseTrackerStatus getStatus() {
    return _status;
  }

  public String getFormattedTrackingDetails() {
    // A pending tracker has no start time, so it reports nothing rather than a duration counted
    // from epoch zero.
    if (_status == DatagenPhaseTrackerStatus.PENDING) {
      return "";
    }
    // SimpleDateFormat instances are not thread-safe, so a new one is made per call instead of
    // sharing one across JMX reads.
    DateFormat dateFormatter = new SimpleDateFormat(PHASE_TIMES_DISPLAY_FORMAT);
    String formattedStartTime = dateFormatter.format(new Date(_startTime));
    // if the tracker is still running, use the current time as the target time for computing elapsed duration
    long referencedEndTime;
    String formattedTargetTime;
    // A finished tracker measures up to its stored end time. For example, start 10:00:00 and end
    // 10:05:30 give 330000 ms. A running one measures up to the current time and shows "<now>".
    if (_status == DatagenPhaseTrackerStatus.DONE || _status == DatagenPhaseTrackerStatus.FAILED) {
      referencedEndTime = _endTime;
      formattedTargetTime = dateFormatter.format(new Date(referencedEndTime));
    } else {
      referencedEndTime = System.currentTimeMillis();
      formattedTargetTime = "<now>";
    }
    String executionTime = getFormattedExecutionTime(referencedEndTime);
    String formattedTimeRange = String.format("(%s - %s)", formattedStartTime, formattedTargetTime);
    return String.format("%s %s", executionTime, formattedTimeRange);
  }

  /**
   * Computes elapsed duration between  starting time (if started), and specified referenced time
   */
  private String getFormattedExecutionTime(long referencedEndTime) {
    return DatagenMBeanUtil.formatDurationInMillisAsUserFriendlyString(referencedEndTime - _startTime);
  }

  /**
   * Should be called when finished successfully
   */
  public void finishTracking() {
    finishTrackingWithStatus(DatagenPhaseTrackerStatus.DONE);
  }

  /**
   * Should be called when phase finished with errors
   */
  public void finishTrackingDueToError() {
    finishTrackingWithStatus(DatagenPhaseTrackerStatus.FAILED);
  }

  private void finishTrackingWithStatus(DatagenPhaseTrackerStatus status) {
    // Only a running tracker can finish. Finishing twice, or before starting, throws, so the end
    // time and final status are written once.
    if (_status == DatagenPhaseTrackerStatus.RUNNING) {
      _endTime = System.currentTimeMillis();
      _status = status;
    } else {
      String errorMessage = String.format("Illegal attempt to stop Phase Tracker '%s', having status '%s'",
          _phaseName, _status);
      throw new IllegalStateException(errorMessage);
    }
  }

  public boolean isActive() {
    return _status == DatagenPhaseTrackerStatus.RUNNING;
  }

  public boolean isPending() {
    return _status == DatagenPhaseTrackerStatus.PENDING;
  }

  @Override
  public String toString() {
    // The status prints through the enum description, for example "[Running] load ...".
    return String.format("[%s] %s %s", _status, _phaseName, getFormattedTrackingDetails());
  }

  /**
   * Enum of possible statuses that phase trackers use to track a Datagen phase.
   */
  public enum DatagenPhaseTrackerStatus {

    PENDING("Pending"),
    RUNNING("Running"),
    DONE("Done"),
    FAILED("Failed");

    private String description;

    private DatagenPhaseTrackerStatus(String description) {
      this.description = description;
    }

    @Override
    public String toString() {
      return description;
    }
  }
}
