/*
 * Picks one contiguous slice of a test list so that a suite can be spread across several runs. The
 * constructor checks the partition index and the partition count. split then takes the sorted
 * tests, works out the slice bounds from them and prints the sizes.
 */
package com.elnovio.testharness;

import java.util.ArrayList;
import java.util.List;

class SplitSuiteUtil {
  private final int _partition;
  private final int _numPartitions;

  /**
   * Both values are required, and each null case names the property that is missing. After that,
   * the values must satisfy 0 <= partition < numPartitions.
   */
  SplitSuiteUtil(Integer partition, Integer numPartitions) {
    if (partition == null && numPartitions == null) {
      throw new IllegalArgumentException("split.num and split.partition must both be defined");
    }
    else if (partition != null && numPartitions == null) {
      throw new IllegalArgumentException("split.num is undefined");
    }
    else if (partition == null) {
      throw new IllegalArgumentException("split.partition is undefined");
    }

    if (numPartitions < 1) {
      throw new IllegalArgumentException("split.num must be positive, was " + numPartitions);
    }
    if (partition < 0) {
      throw new IllegalArgumentException("split.partition must be 0 or positive, was " + partition);
    }
    if (partition >= numPartitions) {
      throw new IllegalArgumentException("split.partition must be less than split.num, was split.partition=" + partition + ", split.num=" + numPartitions);
    }
    _partition = partition;
    _numPartitions = numPartitions;
  }

  public int getPartition() {
    return _partition;
  }

  public int getNumPartitions() {
    return _numPartitions;
  }

  public List<ITestWrapper> split(TestList testList) {
    List<ITestWrapper> tests = testList.sorted();
    int numClasses = tests.size();
    // Bounds are rounded from a fractional average slice size. For example, 10 tests in 3
    // partitions give the ranges 0-3, 3-7 and 7-10. Each end uses the same expression as the next
    // partition's start, so the slices neither leave gaps nor overlap.
    float avgPartitionSize = (float) numClasses / _numPartitions;
    int start = Math.round(avgPartitionSize * _partition);
    int end = Math.round(avgPartitionSize * (_partition + 1));
    System.out.println("Number of classes = " + numClasses);
    System.out.println("Number of splits  = " + _numPartitions);
    System.out.println("Split partition   = " + _partition);
    System.out.println("Partition size    = " + (end - start));
    List<ITestWrapper> partition = new ArrayList<ITestWrapper>();
    for (int i = start; i < end; i++) {
      partition.add(tests.get(i));
    }
    return partition;
  }
}
