/*
 * Groups frames by tag and ranks the tags by summed frame time, highest first; report lines show
 * each tag's name.
 */
package gw.api.profiler;

/**
 * Tags ranked by the total frame time of their frames.
 */
public class FindTopHotspotsAnalyzer extends FindTopStatisticsAnalyzer<ProfilerTag> {
  public FindTopHotspotsAnalyzer(int n) {
    super(n, false);
  }

  public FindTopHotspotsAnalyzer(int n, boolean percent) {
    super(n, percent);
  }

  @Override
  public String getReportTitle() {
    return "Hotspots by frame time";
  }

  @Override
  protected ProfilerTag getKey(ProfilerFrame frame) {
    return frame.getTag();
  }

  @Override
  protected int getTime(ProfilerFrame frame) {
    // Own time only, so nested frames of one tag add no overlapping time to its total.
    return frame.getFrameTime();
  }

  @Override
  protected String getKeyText(ProfilerTag key) {
    return key.getName();
  }
}
