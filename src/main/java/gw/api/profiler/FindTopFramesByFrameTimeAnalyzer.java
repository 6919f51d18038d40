/*
 * Ranks all frames by their own time, longest first, through the base analyzer's filter, sort and
 * restrict steps.
 */
package gw.api.profiler;

/**
 * Frames ranked by their own time, children excluded, longest first.
 */
public class FindTopFramesByFrameTimeAnalyzer extends FindTopFramesByTimeAnalyzer {
  public FindTopFramesByFrameTimeAnalyzer(int count) {
    super(count);
  }

  public FindTopFramesByFrameTimeAnalyzer(int count, boolean percent) {
    super(count, percent);
  }

  @Override
  public String getReportTitle() {
    return "Top frames by frame time";
  }

  @Override
  protected boolean isRanked(ProfilerFrame frame) {
    // No filter here, so every frame of the stack or data source is ranked.
    return true;
  }

  @Override
  protected int getTime(ProfilerFrame frame) {
    return frame.getFrameTime();
  }
}
