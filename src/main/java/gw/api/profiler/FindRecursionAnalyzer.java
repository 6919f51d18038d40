package gw.api.profiler;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds tags whose frames call themselves, directly or through other frames, to at least a given depth. Each result
 * pairs the tag of the frame that entered the recursion (the tag itself when the recursion starts at the entry frame)
 * with the recursive tag.
 */
public class FindRecursionAnalyzer implements ProfilerStackAnalyzer<List<Pair<ProfilerTag, ProfilerTag>>> {
  private final int _depth;

  public FindRecursionAnalyzer(int depth) {
    _depth = depth;
  }

  @Override
  public List<Pair<ProfilerTag, ProfilerTag>> analyze(ProfilerStack profilerStack) {
    // The linked set drops the repeated pairs found from the many frames of one recursion and
    // keeps first-found order.
    Set<Pair<ProfilerTag, ProfilerTag>> found = new LinkedHashSet<Pair<ProfilerTag, ProfilerTag>>();
    for (ProfilerFrame frame : StackFrames.getFrames(profilerStack)) {
      ProfilerTag tag = frame.getTag();
      int depth = 0;
      ProfilerFrame outermost = frame;
      // The frame itself counts, so depth is at least 1. With a threshold of 2, a frame whose
      // ancestor has the same tag is enough.
      for (ProfilerFrame f = frame; f != null; f = f.getParent()) {
        if (f.getTag().equals(tag)) {
          depth++;
          // The last match on the way up is the outermost frame of the tag.
          outermost = f;
        }
      }
      if (depth >= _depth) {
        ProfilerFrame caller = outermost.getParent() == null ? outermost : outermost.getParent();
        found.add(new Pair<ProfilerTag, ProfilerTag>(caller.getTag(), tag));
      }
    }
    return new ArrayList<Pair<ProfilerTag, ProfilerTag>>(found);
  }
}
