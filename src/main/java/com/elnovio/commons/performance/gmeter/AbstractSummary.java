package com.elnovio.commons.performance.gmeter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.stat.StatUtils;

/**
 * Time-sorted roundtrip, bad-request and load vector data for one test, with statistics and time
 * slicing.
 */
public abstract class AbstractSummary {
  private String _testName;
  private long _startTime;
  private long _endTime;
  /**
   * Timestamp of the latest recorded roundtrip or bad request; LV counts are tagged with it.
   */
  private long _previousTime = Long.MIN_VALUE; // used to calculate LV time
  private List<Long> _requestTimes;
  private List<Integer> _timesTaken;

  private LVStatistics _lvSummary;
  private Map<String, LVStatistics> _lvSummaries;


  private List<Long> _badTimes;

  public static class Bounds {
    private int _low;
    private int _high;

    /**
     * Finds the index range [low, high) of entries with startTime <= t < endTime in an ascending
     * list with duplicates.
     */
    public Bounds(List<Long> timeList, long startTime, long endTime) {
      _low = Collections.binarySearch(timeList, startTime);
      // binarySearch may land on any of several equal entries, so step back to the first one.
      while (_low > 0 && Long.valueOf(startTime).equals(timeList.get(_low - 1))) {
        _low--;
      }
      if (_low < 0) {
        // Not found: convert the negative result to the insertion point.
        _low = -_low - 1;
      }
      _high = Collections.binarySearch(timeList, endTime);
      // endTime is exclusive, so step back over any earlier entries equal to it
      while (_high > 0 && Long.valueOf(endTime).equals(timeList.get(_high - 1))) {
        _high--;
      }
      if (_high < 0) {
        _high = -_high - 1;
      }
    }

    public <T> List<T> getSubList(List<T> original) {
      return original.subList(_low, _high);
    }
  }

  public AbstractSummary(String testName) {
    _testName = testName;
    _startTime = Long.MAX_VALUE;
    _endTime = Long.MIN_VALUE;
    _requestTimes = new ArrayList<Long>();
    _timesTaken = new ArrayList<Integer>();
    _lvSummary = new LVStatistics();
    _lvSummaries = new HashMap<String, LVStatistics>();
    _badTimes = new ArrayList<Long>();
  }

  /**
   * Records a roundTrip time.
   *
   * @param startTime AKA timestamp.
   * @param timeTaken Round trip time in milliseconds
   */
  public void addRoundTrip(long startTime, int timeTaken) {
    // Request times and times taken are parallel lists; the same index must be used in both.
    int insertPoint = sortedInsert(_requestTimes, startTime);
    _timesTaken.add(insertPoint, timeTaken);
  }

  public void addToLVCounts(String lvName, int lvCount) {
    // Uses the time of the last roundtrip or bad request, not the LV's own time; call order
    // matters.
    getOrCreateLVSummary(lvName).addToLVCounts(lvCount, _previousTime);
    _lvSummary.addToLVCounts(lvCount, _previousTime);
  }

  public void incBad(long time) {
    sortedInsert(_badTimes, time);
  }

  public String getTestName() {
    return _testName;
  }

  public long getStartTime() {
    return _startTime;
  }

  public long getEndTime() {
    return _endTime;
  }

  /**
   * Returns the list of servlet roundtrip request times.
   */
  public List<Long> getRequestTimes() {
    return Collections.unmodifiableList(_requestTimes);
  }

  public List<Integer> getTimesTaken() {
    return Collections.unmodifiableList(_timesTaken);
  }

  public List<Integer> getLVCounts() {
    return _lvSummary.getLVCounts();
  }

  public List<Long> getBadTimes() {
    return Collections.unmodifiableList(_badTimes);
  }

  public int getBad() {
    return _badTimes.size();
  }

  /**
   * Returns the total number of roundtrip requests to the servlet.
   */
  public int getRequests() {
    return _timesTaken.size();
  }

  /**
   * Returns the mean servlet request round trip time (roundtrip) in seconds.
   */
  public BigDecimal getMean() {
    // Times are in milliseconds; dividing by 1e3 gives seconds. With no requests the mean is NaN
    // and null is returned.
    double mean = StatUtils.mean(convertToDoubleArray(_timesTaken)) / 1e3;
    if (Double.isInfinite(mean) || Double.isNaN(mean)) {
      return null;
    } else {
      return new BigDecimal(mean);
    }
  }

  /**
   * Returns the 50th percentile servlet request round trip time (roundtrip) in seconds.
   */
  public BigDecimal getFiftiethPercentile() {
    // StatUtils.percentile returns NaN for an empty array, which maps to null.
    double val = StatUtils.percentile(convertToDoubleArray(_timesTaken), 50) / 1e3;
    if (Double.isInfinite(val) || Double.isNaN(val)) {
      return null;
    } else {
      return new BigDecimal(val);
    }
  }

  /**
   * Returns the 90th percentile servlet request round trip time (roundtrip) in seconds.
   */
  public BigDecimal getNinetiethPercentile() {
    double val = StatUtils.percentile(convertToDoubleArray(_timesTaken), 90) / 1e3;
    if (Double.isInfinite(val) || Double.isNaN(val)) {
      return null;
    } else {
      return new BigDecimal(val);
    }
  }

  /**
   * Returns the 99th percentile servlet request round trip time (roundtrip) in seconds.
   */
  public BigDecimal getNinetyNinethPercentile() {
    double val = StatUtils.percentile(convertToDoubleArray(_timesTaken), 99) / 1e3;
    if (Double.isInfinite(val) || Double.isNaN(val)) {
      return null;
    } else {
      return new BigDecimal(val);
    }
  }

  /**
   * Returns the mean load vector.
   */
  public BigDecimal getLVMean() {
    return _lvSummary.getLVMean();
  }

  /**
   * Returns the mean load vector for a specific group.
   */
  public BigDecimal getLVMean(String lvName) {
    return getOrCreateLVSummary(lvName).getLVMean();
  }

  /**
   * Returns the # of entries in the LoadVector list equal to zero.
   */
  public int getLVZeroCount() {
    return _lvSummary.getLVZeroCount();
  }

  /**
   * Returns the # of entries in the specific group's LoadVector list equal to zero.
   */
  public int getLVZeroCount(String lvName) {
    return getOrCreateLVSummary(lvName).getLVZeroCount();
  }

  public Set<Map.Entry<String, LVStatistics>> getLVSummaries() {
    return _lvSummaries.entrySet();
  }

  /**
   * Get the Summary for a lv group with lvName. If such Summary is not found, create a new one.
   */
  public LVStatistics getOrCreateLVSummary(String lvName) {
    // Also called from the getters, so asking for an unknown group adds an empty entry.
    if (!_lvSummaries.containsKey(lvName)) {
      _lvSummaries.put(lvName, new LVStatistics());
    }
    return _lvSummaries.get(lvName);
  }

  /**
   * Gets a time slice from startTime (inclusive) until endTime (exclusive).
   */
  public AbstractSummary getTimeSlice(long startTime, long endTime) {
    // Empty or non-overlapping ranges return the blank slice from createTimeSlice unchanged.
    AbstractSummary slice = createTimeSlice(startTime, endTime);
    if (startTime >= endTime || startTime > _endTime || endTime <= _startTime) {
      return slice;
    }
    Bounds requestTimeBounds = new Bounds(_requestTimes, startTime, endTime);
    // Sublists are views backed by this summary's lists; adding to this summary afterwards
    // invalidates them.
    slice._requestTimes = requestTimeBounds.getSubList(_requestTimes);
    slice._timesTaken = requestTimeBounds.getSubList(_timesTaken);

    Bounds badTimeBounds = new Bounds(_badTimes, startTime, endTime);
    slice._badTimes = badTimeBounds.getSubList(_badTimes);

    slice._lvSummary = _lvSummary.getTimeSlice(startTime, endTime);
    for (String lvName : _lvSummaries.keySet()) {
      slice._lvSummaries.put(lvName, _lvSummaries.get(lvName).getTimeSlice(startTime, endTime));
    }
    slice._startTime = startTime;
    // endTime is exclusive, so the slice's last possible time is endTime - 1.
    slice._endTime = Math.min(_endTime, endTime - 1);

    return slice;
  }


  protected abstract AbstractSummary createTimeSlice(long startTime, long endTime);

  private int sortedInsert(List<Long> sortedTimes, long time) {
    // Every insert also widens the start/end range and updates the previous time used for LV
    // counts.
    Long startTimeAsLong = adjustStartAndEndTimes(time);
    int insertPoint = findInsertPoint(sortedTimes, startTimeAsLong);
    sortedTimes.add(insertPoint, startTimeAsLong);
    return insertPoint;
  }

  private Long adjustStartAndEndTimes(long startTime) {
    _startTime = Math.min(_startTime, startTime);
    _endTime = Math.max(_endTime, startTime);
    _previousTime = startTime;
    return startTime;
  }

  /**
   * Appends at the end when the time is not earlier than the last entry, which is the common case
   * for in-order data; otherwise binary search places it.
   */
  static int findInsertPoint(List<Long> sortedTimes, Long timeToInsert) {
    final int size = sortedTimes.size();
    if (size != 0 && sortedTimes.get(size - 1).compareTo(timeToInsert) > 0) {
      int insertPoint = Collections.binarySearch(sortedTimes, timeToInsert);
      if (insertPoint < 0) {
        insertPoint = -insertPoint - 1;
      }
      return insertPoint;
    }
    return size;
  }

  static double[] convertToDoubleArray(List<Integer> integerList) {
    int i = 0;
    double[] doubleArray = new double[integerList.size()];
    for (Integer integer : integerList) {
      doubleArray[i++] = integer;
    }
    return doubleArray;
  }

}
