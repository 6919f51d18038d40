package gw.api.profiler;

/**
 * Queries that returned no rows, the same SQL grouped, ranked by their total query time.
 */
public class FindTopQueriesWithZeroRowsByTotalTimeAnalyzer extends FindGroupedQueriesByQueryTimeAnalyzer {
  public FindTopQueriesWithZeroRowsByTotalTimeAnalyzer(int n) {
    super(n);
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
    String sql = super.getKey(frame);
    // Keeps the SQL only when the Rows property is exactly "0". Frames lacking the property or
    // holding any other value are left out.
    return sql != null && "0".equals(frame.getPropertyValue(StackFrames.ROWS_PROPERTY)) ? sql : null;
  }
}
