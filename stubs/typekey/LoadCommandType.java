// Stand-in for the platform's LoadCommandType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class LoadCommandType implements TypeKey {
  public static final Supplier<LoadCommandType> TC_ZONESOURCELOADED = constant("zonesourceloaded");

  private final String _code;

  private LoadCommandType(String code) {
    _code = code;
  }

  private static Supplier<LoadCommandType> constant(String code) {
    LoadCommandType typeKey = new LoadCommandType(code);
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
