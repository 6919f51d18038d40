package gw.api.profiler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Frames ranked by their own time, children excluded, longest first.
 */
public class FindTopFramesByFrameTimeAnalyzer extends FindTopFramesAnalyzer {
  private static final Comparator<ProfilerFrame> BY_FRAME_TIME = new Comparator<ProfilerFrame>() {
    public int compare(ProfilerFrame o1, ProfilerFrame o2) {
      return Integer.compare(o2.getFrameTime(), o1.getFrameTime());
    }
  };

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
  public List<ProfilerFrame> analyze(ProfilerDataSource profilerDataSource) {
    return top(StackFrames.getFrames(profilerDataSource));
  }

  @Override
  public List<ProfilerFrame> analyze(ProfilerStack profilerStack) {
    return top(StackFrames.getFrames(profilerStack));
  }

  private List<ProfilerFrame> top(List<ProfilerFrame> frames) {
    Collections.sort(frames, BY_FRAME_TIME);
    return restrictToNItems(frames);
  }
}
