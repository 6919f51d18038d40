package gw.api.profiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Frames of a data source or stack that count for the analysis, ranked by a time of theirs, longest first.
 */
abstract class FindTopFramesByTimeAnalyzer extends FindTopFramesAnalyzer {
  private final Comparator<ProfilerFrame> _byTime = new Comparator<ProfilerFrame>() {
    public int compare(ProfilerFrame o1, ProfilerFrame o2) {
      // The arguments are swapped to put the longest first. Integer.compare avoids the overflow of
      // subtracting the times.
      return Integer.compare(getTime(o2), getTime(o1));
    }
  };

  FindTopFramesByTimeAnalyzer(int count) {
    super(count);
  }

  FindTopFramesByTimeAnalyzer(int count, boolean percent) {
    super(count, percent);
  }

  /**
   * Whether the frame is ranked; frames that are not are left out.
   */
  protected abstract boolean isRanked(ProfilerFrame frame);

  protected abstract int getTime(ProfilerFrame frame);

  @Override
  public List<ProfilerFrame> analyze(ProfilerDataSource profilerDataSource) {
    // Frames of all stacks, spawned stacks included, are ranked together.
    return top(StackFrames.getFrames(profilerDataSource));
  }

  @Override
  public List<ProfilerFrame> analyze(ProfilerStack profilerStack) {
    return top(StackFrames.getFrames(profilerStack));
  }

  private List<ProfilerFrame> top(List<ProfilerFrame> frames) {
    List<ProfilerFrame> ranked = new ArrayList<ProfilerFrame>();
    for (ProfilerFrame frame : frames) {
      if (isRanked(frame)) {
        ranked.add(frame);
      }
    }
    // Sorted before the cut so that the first items are the longest. The sort is stable, so equal
    // times keep call order.
    Collections.sort(ranked, _byTime);
    return restrictToNItems(ranked);
  }
}
