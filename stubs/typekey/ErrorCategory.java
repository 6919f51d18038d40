// Stand-in for the platform's ErrorCategory typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class ErrorCategory extends StandInTypeKey<ErrorCategory> {
  public static final Supplier<StandInTypeList<ErrorCategory>> TYPE = StandInTypeList.ref(ErrorCategory.class);
  public static final ErrorCategory TC_SYSTEM = new ErrorCategory("system");
  public static final ErrorCategory TC_BUSINESS = new ErrorCategory("business");

  private ErrorCategory(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static ErrorCategory getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
