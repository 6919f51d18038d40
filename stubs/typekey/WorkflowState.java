// Stand-in for the platform's WorkflowState typelist; each TC_ constant hands out its typekey (a typekey is its own
// supplier, so TC_ACTIVE is the typekey itself).
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class WorkflowState implements TypeKey, Supplier<WorkflowState> {
  /** The typekey itself, which is also its own supplier. */
  public static final WorkflowState TC_ACTIVE = new WorkflowState("active");
  public static final Supplier<WorkflowState> TC_ERROR = constant("error");

  private final String _code;

  private WorkflowState(String code) {
    _code = code;
  }

  private static Supplier<WorkflowState> constant(String code) {
    WorkflowState typeKey = new WorkflowState(code);
    return () -> typeKey;
  }

  public String getCode() {
    return _code;
  }

  public WorkflowState get() {
    return this;
  }

  @Override
  public String toString() {
    return _code;
  }
}
