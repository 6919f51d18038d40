package gw.api.profiler;

/**
 * Queries that returned no rows, the same SQL grouped, ranked by their total query time.
 */
public class FindTopQueriesWithZeroRowsByTotalTimeAnalyzer extends FindTopStatisticsAnalyzer<String> {
  public FindTopQueriesWithZeroRowsByTotalTimeAnalyzer(int n) {
    super(n, false);
  }

  public FindTopQueriesWithZeroRowsByTotalTimeAnalyzer(int n, boolean percent) {
    super(n, percent);
  }

  @Override
  public String getReportTitle() {
    return "Queries with zero rows by total time";
  }

  @Override
  protected String getKey(ProfilerFrame frame) {
    return StackFrames.isQuery(frame) && "0".equals(frame.getPropertyValue(StackFrames.ROWS_PROPERTY))
        ? frame.getPropertyValue(StackFrames.SQL_PROPERTY) : null;
  }

  @Override
  protected int getTime(ProfilerFrame frame) {
    return frame.getElapsedTime();
  }

  @Override
  protected String getKeyText(String key) {
    return key;
  }
}
