package gw.api.profiler;

/**
 * Frames that ran a query, ranked by the query's elapsed time, longest first.
 */
public class FindTopFramesByQueryTimeAnalyzer extends FindTopFramesByTimeAnalyzer {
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
  protected boolean isRanked(ProfilerFrame frame) {
    // Only frames holding an SQL property are ranked.
    return StackFrames.isQuery(frame);
  }

  @Override
  protected int getTime(ProfilerFrame frame) {
    // For a query frame, its elapsed time is taken as the query time.
    return frame.getElapsedTime();
  }
}
