package gw.api.profiler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds frames that call frames of one tag at least a given number of times. The result is a tree of the call paths
 * from the entry frame down to each such caller (caller nodes) with the repeated tag as its leaf (iterated node);
 * paths through the same tags share their nodes.
 */
public class FindIterationAnalyzer implements ProfilerStackAnalyzer<IterationInfoNode> {
  private final int _iterations;

  public FindIterationAnalyzer(int iterations) {
    _iterations = iterations;
  }

  @Override
  public IterationInfoNode analyze(ProfilerStack profilerStack) {
    IterationInfoNode root = new IterationInfoNode(null, true);
    for (ProfilerFrame frame : StackFrames.getFrames(profilerStack)) {
      // Counts the frame's direct children per tag. The linked map keeps tags in first-call order,
      // which sets the order in which nodes are added.
      Map<ProfilerTag, Integer> childCounts = new LinkedHashMap<ProfilerTag, Integer>();
      for (ProfilerFrame child : frame.getChildren()) {
        childCounts.merge(child.getTag(), 1, Integer::sum);
      }
      for (Map.Entry<ProfilerTag, Integer> entry : childCounts.entrySet()) {
        // A count equal to the threshold is enough. With 3, a frame that calls one tag exactly 3
        // times is reported.
        if (entry.getValue() >= _iterations) {
          IterationInfoNode node = root;
          // The path runs from the entry frame down to this frame, which becomes the last caller
          // node.
          for (ProfilerTag callerTag : getPathTags(frame)) {
            node = getOrAddChild(node, callerTag, true);
          }
          // Any number of repeats of the same path and tag adds only one leaf, because an existing
          // iterated leaf is reused.
          getOrAddChild(node, entry.getKey(), false);
        }
      }
    }
    return root;
  }

  private static List<ProfilerTag> getPathTags(ProfilerFrame frame) {
    List<ProfilerTag> tags = new ArrayList<ProfilerTag>();
    for (ProfilerFrame f = frame; f != null; f = f.getParent()) {
      // Inserting at index 0 while walking up gives the tags in entry-frame-first order.
      tags.add(0, f.getTag());
    }
    return tags;
  }

  /**
   * Iterated nodes are always leaves and caller nodes never stay leaves, which tells the two apart when a frame both
   * calls and iterates over the same tag.
   */
  private static IterationInfoNode getOrAddChild(IterationInfoNode parent, ProfilerTag tag, boolean caller) {
    for (IterationInfoNode child : parent.getChildren()) {
      // A caller match must not be a leaf and an iterated match must be one.
      if (child.getProfilerTag().equals(tag) && child.isLeaf() != caller) {
        return child;
      }
    }
    IterationInfoNode child = new IterationInfoNode(tag, caller);
    parent.addChild(child);
    return child;
  }
}
