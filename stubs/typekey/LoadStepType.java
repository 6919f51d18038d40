// Stand-in for the platform's LoadStepType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class LoadStepType implements TypeKey {
  private final String _code;

  private LoadStepType(String code) {
    _code = code;
  }

  private static Supplier<LoadStepType> constant(String code) {
    LoadStepType typeKey = new LoadStepType(code);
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
