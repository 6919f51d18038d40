/*
 * Collects numeric samples, each optionally tagged with an info object, and reports count, sum,
 * mean, variance and percentiles over them. A single ReentrantLock guards the sample list and the
 * cached state, so adders and readers may run on different threads. Adding a sample marks the list
 * unsorted and drops the cached sum; percentile queries sort lazily and only when needed. The
 * FormattedDouble views recompute their value each time they are printed, using a DecimalFormat
 * whose width is derived from the current median.
 */
package gw.api.util.stats;

import gw.lang.PublishInGosu;
import gw.util.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.math.stat.StatUtils;

@PublishInGosu
public class StatisticsCollector<S, T extends Number>
{
  protected final S _object;
  protected final ReentrantLock _lock;
  /**
   * Set by every add and cleared only by sortIfNeeded, so percentile reads sort at most once per
   * batch of additions.
   */
  private boolean _needsSort;
  protected final List<Pair<Object, T>> _data;
  private final Comparator<Pair<Object, T>> _comparator;
  /**
   * Cached result of getSum; null means stale, and both addDatum overloads reset it.
   */
  private Double _sum;
  /**
   * Built lazily by maybeComputeDecimalFormat and rebuilt whenever unsorted data is present.
   */
  private DecimalFormat _decimalFormat;

  @SuppressWarnings("Unused")
  public StatisticsCollector(S object)
  {
    _object = object;
    _lock = new ReentrantLock();
    _needsSort = false;
    _data = new ArrayList<Pair<Object, T>>();
    // Orders pairs by their numeric value, which must be Comparable at runtime (Integer, Double
    // and the like); other Number types raise ClassCastException while sorting.
    _comparator = new Comparator<Pair<Object, T>>()
    {
      public int compare(Pair<Object, T> o1, Pair<Object, T> o2)
      {
        Comparable t1 = (Comparable) o1.getSecond();
        Comparable t2 = (Comparable) o2.getSecond();
        return t1.compareTo(t2);
      }
    };

    // Each view calls back into a locked getter, so printing it reflects the data at that moment
    // rather than at construction.
    _formattedMean = new FormattedDouble()
    {
      @Override
      public double getDoubleData()
      {
        return getMean();
      }
    };

    _formattedSum = new FormattedDouble()
    {
      @Override
      public double getDoubleData()
      {
        return getSum();
      }
    };

    _formattedVariance = new FormattedDouble()
    {
      @Override
      public double getDoubleData()
      {
        return getVariance();
      }
    };

    _decimalFormat = null;
  }

  public final S getObject()
  {
    return _object;
  }

  public void addDatum(T datum)
  {
    try
    {
      _lock.lock();
      _data.add(new Pair<Object, T>(null, datum));
      _needsSort = true;
      _sum = null;
    }
    finally
    {
      _lock.unlock();
    }
  }

  public void addDatum(Object info, T datum)
  {
    try
    {
      _lock.lock();
      _data.add(new Pair<Object, T>(info, datum));
      _needsSort = true;
      _sum = null;
    }
    finally
    {
      _lock.unlock();
    }
  }

  /**
   * Returns a snapshot copy, so callers may iterate it while other threads add data; its order is
   * insertion order or sorted order, depending on whether a percentile was queried since the last
   * add.
   */
  public List<Pair<Object, T>> getData()
  {
    try
    {
      _lock.lock();
      return new ArrayList<Pair<Object, T>>(_data);
    }
    finally
    {
      _lock.unlock();
    }
  }

  public int getCount()
  {
    try
    {
      _lock.lock();
      return _data.size();
    }
    finally
    {
      _lock.unlock();
    }
  }

  public double getMean()
  {
    try
    {
      _lock.lock();
      double[] arr = convertToArray();
      // StatUtils.mean yields NaN for an empty array.
      return StatUtils.mean(arr);
    }
    finally
    {
      _lock.unlock();
    }
  }

  public double getSum()
  {
    try
    {
      _lock.lock();
      if (_sum != null)
        return _sum;

      double sum = 0;
      for (Pair<Object, T> t : _data)
      {
        sum += t.getSecond().doubleValue();
      }

      _sum = sum;
      return sum;
    }
    finally
    {
      _lock.unlock();
    }
  }

  public double getVariance()
  {
    try
    {
      _lock.lock();
      double[] arr = convertToArray();
      // StatUtils.variance computes the bias-corrected sample variance (n - 1 denominator), so a
      // single sample gives 0.
      return StatUtils.variance(arr);
    }
    finally
    {
      _lock.unlock();
    }
  }

  /**
   * Inner, non-static class, so each view shares its collector's lock and formatter.
   */
  public abstract class FormattedDouble implements Comparable<FormattedDouble>
  {
    public abstract double getDoubleData();

    @Override
    public String toString()
    {
      try
      {
        // Locked because format reads the sample list and may replace the shared DecimalFormat.
        _lock.lock();
        return format(getDoubleData());
      }
      finally
      {
        _lock.unlock();
      }
    }

    public int compareTo(FormattedDouble o)
    {
      return Double.compare(getDoubleData(), o.getDoubleData());
    }
  }

  private final FormattedDouble _formattedMean;
  private final FormattedDouble _formattedSum;
  private final FormattedDouble _formattedVariance;

  public FormattedDouble getFormattedMean()
  {
    return _formattedMean;
  }

  public FormattedDouble getFormattedSum()
  {
    return _formattedSum;
  }

  public FormattedDouble getFormattedVariance()
  {
    return _formattedVariance;
  }

  protected String format(double n)
  {
    maybeComputeDecimalFormat();
    return _decimalFormat.format(n);
  }

  private void maybeComputeDecimalFormat()
  {
    //assume that the length of the median value is the highest order of magnitude of interest.
    if (_decimalFormat == null || _needsSort)
    {
      // For example, a median of 1234 gives length 4, so decimal is 2 and the pattern is
      // "######.##"; a median of 5 or an empty list gives "###.#".
      int length = _data.isEmpty() ? 1 : getMedian().toString().length();
      int decimal = length > 3 ? 2 : 1;
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < length + 2; i++)
      {
        stringBuilder.append('#');
      }
      stringBuilder.append('.');
      for (int i = 0; i < decimal; i++)
      {
        stringBuilder.append('#');
      }
      _decimalFormat = new DecimalFormat(stringBuilder.toString());
    }
  }

  public T getMedian()
  {
    return getPercentile(50f);
  }

  public T getNinetiethPercentile()
  {
    return getPercentile(90f);
  }

  public T getNinetyninethPercentile()
  {
    return getPercentile(99f);
  }

  protected T getPercentile(float percentile)
  {
    try
    {
      _lock.lock();
      sortIfNeeded();

      // For 10 samples the median rank is round(5 + 0.5) = 6 and the 90th is round(9 + 0.5) = 10,
      // the last element. With no samples the rank is 1 and the get throws
      // IndexOutOfBoundsException.
      int rank = Math.round((((percentile * _data.size()) / 100f) + 0.5f));
      return _data.get(rank - 1).getSecond(); //ranks are 1-based, the list is 0-based.
    }
    finally
    {
      _lock.unlock();
    }
  }

  private double[] convertToArray()
  {
    // Callers must already hold the lock; both StatUtils callers take it first.
    assert _lock.isHeldByCurrentThread();
    double[] arr = new double[_data.size()];
    int i = 0;
    for (Pair<Object, T> datum : _data)
    {
      arr[i++] = datum.getSecond().doubleValue();
    }
    return arr;
  }

  protected final void sortIfNeeded()
  {
    assert _lock.isHeldByCurrentThread();
    if (_needsSort)
    {
      Collections.sort(_data, _comparator);
      _needsSort = false;
    }
  }
}
