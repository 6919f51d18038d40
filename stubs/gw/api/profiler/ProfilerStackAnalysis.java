// Stand-in for the platform's gw.api.profiler.ProfilerStackAnalysis: visits the frames of a stack.
package gw.api.profiler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public final class ProfilerStackAnalysis {
  public enum VisitState { CONT, ABORT }

  public interface ProfilerFrameVisitor {
    VisitState visit(ProfilerFrame frame);
  }

  private ProfilerStackAnalysis() {
  }

  /** Visits the entry frame and all frames under it depth-first in call order, until a visit returns ABORT. */
  public static void visitChildren(ProfilerStack stack, ProfilerFrameVisitor visitor) {
    Deque<ProfilerFrame> toVisit = new ArrayDeque<>();
    toVisit.push(stack.getEntryPointFrame());
    while (!toVisit.isEmpty()) {
      ProfilerFrame frame = toVisit.pop();
      if (visitor.visit(frame) == VisitState.ABORT) {
        return;
      }
      List<ProfilerFrame> children = frame.getChildren();
      for (int i = children.size() - 1; i >= 0; i--) {
        toVisit.push(children.get(i));
      }
    }
  }
}
