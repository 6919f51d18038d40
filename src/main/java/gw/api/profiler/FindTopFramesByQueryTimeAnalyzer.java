package gw.api.profiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Frames that ran a query, ranked by the query's elapsed time, longest first.
 */
public class FindTopFramesByQueryTimeAnalyzer extends FindTopFramesAnalyzer {
  private static final Comparator<ProfilerFrame> BY_ELAPSED_TIME = new Comparator<ProfilerFrame>() {
    public int compare(ProfilerFrame o1, ProfilerFrame o2) {
      return Integer.compare(o2.getElapsedTime(), o1.getElapsedTime());
    }
  };

  public FindTopFramesByQueryTimeAnalyzer(int count) {
    super(count);
  }

  public FindTopFramesByQueryTimeAnalyzer(int count, boolean percent) {
    super(count, percent);
  }

  @Override
  public String getReportTitle() {
    return "Top queries by query time";
  }

  @Override
  public List<ProfilerFrame> analyze(ProfilerDataSource profilerDataSource) {
    return top(StackFrames.getFrames(profilerDataSource));
  }

  @Override
  public List<ProfilerFrame> analyze(ProfilerStack profilerStack) {
    return top(StackFrames.getFrames(profilerStack));
  }

  private List<ProfilerFrame> top(List<ProfilerFrame> frames) {
    List<ProfilerFrame> queries = new ArrayList<ProfilerFrame>();
    for (ProfilerFrame frame : frames) {
      if (StackFrames.isQuery(frame)) {
        queries.add(frame);
      }
    }
    Collections.sort(queries, BY_ELAPSED_TIME);
    return restrictToNItems(queries);
  }
}
