// Stand-in for the platform's ActivityType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import com.elnovio.commons.entity.type2.StandInTypeList;
import java.util.function.Supplier;

public final class ActivityType implements TypeKey {
  public static final Supplier<StandInTypeList<ActivityType>> TYPE = StandInTypeList.ref(ActivityType.class);
  /**
   * Each TC_ field here is a Supplier, not the platform's typekey constant; call get().
   */
  public static final Supplier<ActivityType> TC_GENERAL = constant("general");
  public static final Supplier<ActivityType> TC_APPROVAL = constant("approval");
  public static final Supplier<ActivityType> TC_ASSIGNMENT_REVIEW = constant("assignment_review");

  private final String _code;

  private ActivityType(String code) {
    _code = code;
  }

  private static Supplier<ActivityType> constant(String code) {
    ActivityType typeKey = new ActivityType(code);
    return () -> typeKey;
  }

  public String getCode() {
    return _code;
  }

  @Override
  public String toString() {
    return _code;
  }

  /** The typekey of the code, or null. */
  public static ActivityType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
