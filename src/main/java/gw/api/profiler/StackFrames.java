package gw.api.profiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the stacks of a data source and the frames of a stack for the analyzers.
 */
final class StackFrames {
  static final String SQL_PROPERTY = "Sql";
  static final String ROWS_PROPERTY = "Rows";

  private StackFrames() {
  }

  /**
   * The data source's stacks, each followed by the stacks it spawned.
   */
  static List<ProfilerStack> getAllStacks(ProfilerDataSource profilerDataSource) {
    List<ProfilerStack> stacks = new ArrayList<ProfilerStack>();
    addWithSpawnedStacks(Arrays.asList(profilerDataSource.getProfilerStacks()), stacks);
    return stacks;
  }

  private static void addWithSpawnedStacks(List<ProfilerStack> stacks, List<ProfilerStack> all) {
    for (ProfilerStack stack : stacks) {
      all.add(stack);
      // Depth first: each stack comes before the stacks it spawned, and those come before its next
      // sibling.
      addWithSpawnedStacks(stack.getSpawnedStacks(), all);
    }
  }

  /**
   * All frames of the stack, its entry frame first, in call order.
   */
  static List<ProfilerFrame> getFrames(ProfilerStack profilerStack) {
    final List<ProfilerFrame> frames = new ArrayList<ProfilerFrame>();
    ProfilerStackAnalysis.visitChildren(profilerStack, new ProfilerStackAnalysis.ProfilerFrameVisitor() {
      public ProfilerStackAnalysis.VisitState visit(ProfilerFrame frame) {
        frames.add(frame);
        // CONT keeps the visit going, so every frame is collected.
        return ProfilerStackAnalysis.VisitState.CONT;
      }
    });
    return frames;
  }

  /**
   * Frames of every stack and spawned stack, one stack after another, in the order of
   * getAllStacks.
   */
  static List<ProfilerFrame> getFrames(ProfilerDataSource profilerDataSource) {
    List<ProfilerFrame> frames = new ArrayList<ProfilerFrame>();
    for (ProfilerStack stack : getAllStacks(profilerDataSource)) {
      frames.addAll(getFrames(stack));
    }
    return frames;
  }

  /**
   * Frames that ran a query hold its SQL in a property.
   */
  static boolean isQuery(ProfilerFrame frame) {
    // The SQL property alone marks a query frame, whatever its value.
    return frame.hasProperty(SQL_PROPERTY);
  }
}
