/*
 * Keeps LV count samples sorted by sample time in two parallel lists that share indexes, plus a
 * running count of zero samples. addToLVCounts puts a count and its time at the same insert point.
 * getTimeSlice copies the samples inside a time window into a new instance and recounts its zeros.
 * getLVMean averages the counts.
 */
package com.elnovio.commons.performance.gmeter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math.stat.StatUtils;

public class LVStatistics {
  /**
   * Matches a boxed Integer zero, used when recounting zeros in a slice.
   */
  private static final Predicate ZERO_PREDICATE = Integer.valueOf(0)::equals;

  private List<Long> _lvCountTimes;
  private List<Integer> _lvCounts;
  private int _lvZeroCount = 0;

  public LVStatistics(){
    _lvCountTimes = new ArrayList<Long>();
    _lvCounts = new ArrayList<Integer>();
  }

  public void addToLVCounts(int lvCount, long time) {
    // Both lists take this same index so each count stays paired with its time.
    int insertPoint = AbstractSummary.findInsertPoint(_lvCountTimes, time);

    _lvCounts.add(insertPoint, Integer.valueOf(lvCount));
    _lvCountTimes.add(insertPoint, Long.valueOf(time));
    if (lvCount == 0) {
      _lvZeroCount++;
    }
  }

  public List<Integer> getLVCounts() {
    return Collections.unmodifiableList(_lvCounts);
  }

  public BigDecimal getLVMean() {
    // NOTE : it is not clear to me why count could be 0 at this line:
    if (_lvCounts.size() == 0) {
      // With no samples there is no mean. Null is returned here, and also when the mean comes out
      // infinite or NaN.
      return null;
    }
    double mean = StatUtils.mean(AbstractSummary.convertToDoubleArray(_lvCounts));
    if (Double.isInfinite(mean) || Double.isNaN(mean)) {
      return null;
    }
    return new BigDecimal(mean);
  }

  public int getLVZeroCount() {
    return _lvZeroCount;
  }

  public LVStatistics getTimeSlice(long startTime, long endTime) {
    LVStatistics slice = new LVStatistics();
    AbstractSummary.Bounds lvInfoBounds = new AbstractSummary.Bounds(_lvCountTimes, startTime, endTime);

    slice._lvCountTimes = lvInfoBounds.getSubList(_lvCountTimes);
    slice._lvCounts = lvInfoBounds.getSubList(_lvCounts);
    // The zero count is rebuilt from the slice's own counts, since only some samples fall in the
    // window.
    slice._lvZeroCount = CollectionUtils.countMatches(slice._lvCounts, ZERO_PREDICATE);
    return slice;
  }
}
