// Stand-in for the platform's SystemPermissionType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import com.elnovio.commons.entity.type2.StandInTypeList;
import java.util.function.Supplier;

public final class SystemPermissionType implements TypeKey {
  public static final Supplier<StandInTypeList<SystemPermissionType>> TYPE = StandInTypeList.ref(SystemPermissionType.class);
  private final String _code;

  private SystemPermissionType(String code) {
    _code = code;
  }

  private static Supplier<SystemPermissionType> constant(String code) {
    SystemPermissionType typeKey = new SystemPermissionType(code);
    return () -> typeKey;
  }

  public String getCode() {
    return _code;
  }

  @Override
  public String toString() {
    return _code;
  }

  /** The code, which the stand-in typelist has no other name for. */
  public String getUnlocalizedName() {
    return _code;
  }
}
