/*
 * Walks the data source's profiler stacks, and recursively each stack they spawned, handing their
 * frames to one combined visitor. That visitor first makes each frame compute its path and then
 * records a message when the frame has more than 5000 children. Call runSanityChecks before
 * hasIssues or getIssues, because those only report what the visitors filled in. Each message is
 * prefixed with a stack label that is held in a field and overwritten as each stack is entered.
 */
package gw.api.profiler;

import java.util.ArrayList;
import java.util.List;

final class ProfilerDumpInitializationAndSanityChecks {

  /**
   * The check is strictly greater than, so a frame with exactly 5000 children is not reported, but
   * one with 5001 is.
   */
  private static final int LARGE_NUM_CHILDREN_THRESHOLD = 5000;

  private final ProfilerDataSource _profilerDataSource;
  private final List<String> _issues;
  /**
   * Starts false and is set to true alongside every message added to _issues.
   */
  private boolean _hasIssues;
  /**
   * Shared between visitStack and the visitor: the label of the stack being walked, read when a
   * message is built.
   */
  private String _stackInfo;

  ProfilerDumpInitializationAndSanityChecks(ProfilerDataSource profilerDataSource) {
    _profilerDataSource = profilerDataSource;
    _issues = new ArrayList<String>();
  }


  public void runSanityChecks() {
    FrameProcessor frameProcessor = createFrameProcessor();
    for (ProfilerStack profilerStack : _profilerDataSource.getProfilerStacks()) {
      visitStack(profilerStack, frameProcessor);
    }
  }

  public boolean hasIssues() {
    return _hasIssues;
  }

  public List<String> getIssues() {
    return _issues;
  }

  /**
   * A stack's own frames are visited before its spawned stacks, so the recursion overwriting
   * _stackInfo never mislabels messages about the parent stack's frames.
   */
  private void visitStack(ProfilerStack profilerStack, FrameProcessor frameProcessor) {
    _stackInfo = "In stack \"" + profilerStack.getStackName() + "\"";
    ProfilerStackAnalysis.visitChildren(profilerStack, frameProcessor);
    for (ProfilerStack spawnedStack : profilerStack.getSpawnedStacks()) {
      visitStack(spawnedStack, frameProcessor);
    }
  }

  private FrameProcessor createFrameProcessor() {
    return new FrameProcessor(
        createVisitorToComputePath(), // force paths to be computed during a single pass
        createVisitorToCheckForLargeNumberOfChildren()
    );
  }

  private ProfilerStackAnalysis.ProfilerFrameVisitor createVisitorToComputePath() {
    return new ProfilerStackAnalysis.ProfilerFrameVisitor() {
      public ProfilerStackAnalysis.VisitState visit(ProfilerFrame frame) {
        // The returned path is discarded; the call is made only for the work getPath does on the
        // frame.
        frame.getPath();
        return ProfilerStackAnalysis.VisitState.CONT;
      }
    };
  }
  
  private ProfilerStackAnalysis.ProfilerFrameVisitor createVisitorToCheckForLargeNumberOfChildren() {
    return new ProfilerStackAnalysis.ProfilerFrameVisitor() {
      public ProfilerStackAnalysis.VisitState visit(ProfilerFrame frame) {
        if (frame.getNumChildren() > LARGE_NUM_CHILDREN_THRESHOLD) {
          _hasIssues = true;
          _issues.add(_stackInfo+": Frame at path \""+frame.getPath()+"\" has a large number of children: "+frame.getNumChildren());
        }
        return ProfilerStackAnalysis.VisitState.CONT;
      }
    };
  }

  /**
   * Runs its visitors in array order on each frame; the first ABORT stops the remaining visitors
   * and is passed on, otherwise CONT is returned.
   */
  private static final class FrameProcessor implements ProfilerStackAnalysis.ProfilerFrameVisitor {

    private final ProfilerStackAnalysis.ProfilerFrameVisitor[] _processors;

    public FrameProcessor(ProfilerStackAnalysis.ProfilerFrameVisitor... processors) {
      _processors = processors;
    }

    public ProfilerStackAnalysis.VisitState visit(ProfilerFrame frame) {
      for (ProfilerStackAnalysis.ProfilerFrameVisitor processor : _processors) {
        ProfilerStackAnalysis.VisitState visitState = processor.visit(frame);
        if (visitState == ProfilerStackAnalysis.VisitState.ABORT) {
          return ProfilerStackAnalysis.VisitState.ABORT;
        }
      }
      return ProfilerStackAnalysis.VisitState.CONT;
    }
  }
}
