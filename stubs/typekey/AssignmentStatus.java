// Stand-in for the platform's AssignmentStatus typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class AssignmentStatus implements TypeKey {
  /**
   * Each TC_ field here is a Supplier, not the platform's typekey constant; call get().
   */
  public static final Supplier<AssignmentStatus> TC_ASSIGNED = constant("assigned");
  public static final Supplier<AssignmentStatus> TC_UNASSIGNED = constant("unassigned");

  private final String _code;

  private AssignmentStatus(String code) {
    _code = code;
  }

  private static Supplier<AssignmentStatus> constant(String code) {
    AssignmentStatus typeKey = new AssignmentStatus(code);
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
