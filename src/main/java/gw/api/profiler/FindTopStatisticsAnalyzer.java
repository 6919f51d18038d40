package gw.api.profiler;

import gw.api.util.stats.StatisticsCollector;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups frames by a key and ranks the groups by their total time, highest first; each group keeps its frames with
 * their times.
 */
abstract class FindTopStatisticsAnalyzer<K> extends FindTopItemsAnalyzer<StatisticsCollector<K, Integer>, List<StatisticsCollector<K, Integer>>> {
  private final Comparator<StatisticsCollector<K, Integer>> _bySum = new Comparator<StatisticsCollector<K, Integer>>() {
    public int compare(StatisticsCollector<K, Integer> o1, StatisticsCollector<K, Integer> o2) {
      // The arguments are swapped so that the largest total comes first.
      return Double.compare(o2.getSum(), o1.getSum());
    }
  };

  FindTopStatisticsAnalyzer(int n, boolean percent) {
    super(n, percent);
  }

  public abstract String getReportTitle();

  /**
   * The group of the frame, or null to leave the frame out.
   */
  protected abstract K getKey(ProfilerFrame frame);

  protected abstract int getTime(ProfilerFrame frame);

  protected abstract String getKeyText(K key);

  @Override
  public List<StatisticsCollector<K, Integer>> analyze(ProfilerDataSource profilerDataSource) {
    return top(StackFrames.getFrames(profilerDataSource));
  }

  @Override
  public List<StatisticsCollector<K, Integer>> analyze(ProfilerStack profilerStack) {
    return top(StackFrames.getFrames(profilerStack));
  }

  private List<StatisticsCollector<K, Integer>> top(List<ProfilerFrame> frames) {
    // The linked map keeps groups in the order their keys first appear. Since the sort is stable,
    // groups with equal totals keep that order.
    Map<K, StatisticsCollector<K, Integer>> groups = new LinkedHashMap<K, StatisticsCollector<K, Integer>>();
    for (ProfilerFrame frame : frames) {
      K key = getKey(frame);
      // Null keys mark the frames getKey leaves out.
      if (key != null) {
        StatisticsCollector<K, Integer> group = groups.get(key);
        if (group == null) {
          group = new StatisticsCollector<K, Integer>(key);
          groups.put(key, group);
        }
        // Each frame goes into its key's group together with its time.
        group.addDatum(frame, getTime(frame));
      }
    }
    List<StatisticsCollector<K, Integer>> all = new ArrayList<StatisticsCollector<K, Integer>>(groups.values());
    Collections.sort(all, _bySum);
    return restrictToNItems(all);
  }

  /**
   * Writes the title between double asterisks, then one line per group: key, count and total time, tab-separated.
   */
  @Override
  public void performAndWriteAnalysis(ProfilerDataSource profilerDataSource, PrintWriter writer) {
    writer.println("**" + getReportTitle() + "**");
    for (StatisticsCollector<K, Integer> group : analyze(profilerDataSource)) {
      writer.println(getKeyText(group.getObject()) + "\t" + group.getCount() + "\t" + group.getFormattedSum());
    }
    // A blank line ends each report.
    writer.println();
  }
}
