// Stand-in for the platform's ValidationLevel typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import com.elnovio.commons.entity.type2.StandInTypeList;
import java.util.function.Supplier;

public final class ValidationLevel implements TypeKey {
  public static final Supplier<StandInTypeList<ValidationLevel>> TYPE = StandInTypeList.ref(ValidationLevel.class);
  public static final Supplier<ValidationLevel> TC_LOADSAVE = constant("loadsave");
  public static final Supplier<ValidationLevel> TC_NEWLOSS = constant("newloss");
  public static final Supplier<ValidationLevel> TC_QUICKJUMP = constant("quickjump");

  private final String _code;

  private ValidationLevel(String code) {
    _code = code;
  }

  private static Supplier<ValidationLevel> constant(String code) {
    ValidationLevel typeKey = new ValidationLevel(code);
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
