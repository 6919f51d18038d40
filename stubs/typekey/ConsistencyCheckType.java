// Stand-in for the platform's ConsistencyCheckType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class ConsistencyCheckType implements TypeKey {
  private final String _code;

  private ConsistencyCheckType(String code) {
    _code = code;
  }

  private static Supplier<ConsistencyCheckType> constant(String code) {
    ConsistencyCheckType typeKey = new ConsistencyCheckType(code);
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
