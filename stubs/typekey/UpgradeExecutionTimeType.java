// Stand-in for the platform's UpgradeExecutionTimeType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class UpgradeExecutionTimeType implements TypeKey {
  public static final Supplier<UpgradeExecutionTimeType> TC_CLEANUP = constant("cleanup");

  private final String _code;

  private UpgradeExecutionTimeType(String code) {
    _code = code;
  }

  private static Supplier<UpgradeExecutionTimeType> constant(String code) {
    UpgradeExecutionTimeType typeKey = new UpgradeExecutionTimeType(code);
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
