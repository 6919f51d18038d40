// Stand-in for the platform's Priority typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import com.elnovio.commons.entity.type2.StandInTypeList;
import java.util.function.Supplier;

public final class Priority implements TypeKey {
  public static final Supplier<StandInTypeList<Priority>> TYPE = StandInTypeList.ref(Priority.class);
  /**
   * Platform TC_ constants are typekeys; here they are suppliers.
   */
  public static final Supplier<Priority> TC_LOW = constant("low");
  public static final Supplier<Priority> TC_NORMAL = constant("normal");
  public static final Supplier<Priority> TC_HIGH = constant("high");
  public static final Supplier<Priority> TC_URGENT = constant("urgent");

  private final String _code;

  private Priority(String code) {
    _code = code;
  }

  private static Supplier<Priority> constant(String code) {
    Priority typeKey = new Priority(code);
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
