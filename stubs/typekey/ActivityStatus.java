// Stand-in for the platform's ActivityStatus typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class ActivityStatus implements TypeKey {
  /**
   * Each TC_ field here is a Supplier, not the platform's typekey constant; call get().
   */
  public static final Supplier<ActivityStatus> TC_OPEN = constant("open");
  public static final Supplier<ActivityStatus> TC_COMPLETE = constant("complete");
  public static final Supplier<ActivityStatus> TC_SKIPPED = constant("skipped");
  public static final Supplier<ActivityStatus> TC_CANCELED = constant("canceled");

  private final String _code;

  private ActivityStatus(String code) {
    _code = code;
  }

  private static Supplier<ActivityStatus> constant(String code) {
    ActivityStatus typeKey = new ActivityStatus(code);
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
