// Stand-in for the platform's WorkflowState typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class WorkflowState implements TypeKey {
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

  @Override
  public String toString() {
    return _code;
  }
}
