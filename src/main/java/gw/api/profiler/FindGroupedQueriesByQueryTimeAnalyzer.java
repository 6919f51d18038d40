/*
 * Groups query frames by their SQL text and ranks the groups by elapsed time through
 * FindTopStatisticsAnalyzer. Frames that are not queries get a null key. The key is also the text
 * shown for a group.
 */
package gw.api.profiler;

/**
 * Queries with the same SQL grouped, ranked by their total query time.
 */
public class FindGroupedQueriesByQueryTimeAnalyzer extends FindTopStatisticsAnalyzer<String> {
  public FindGroupedQueriesByQueryTimeAnalyzer(int n) {
    super(n, false);
  }

  public FindGroupedQueriesByQueryTimeAnalyzer(int n, boolean percent) {
    super(n, percent);
  }

  @Override
  public String getReportTitle() {
    return "Grouped queries by query time";
  }

  @Override
  protected String getKey(ProfilerFrame frame) {
    // The SQL property is the key, so queries with identical SQL text fall into the same group.
    return StackFrames.isQuery(frame) ? frame.getPropertyValue(StackFrames.SQL_PROPERTY) : null;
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
