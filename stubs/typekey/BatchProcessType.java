// Stand-in for the platform's BatchProcessType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class BatchProcessType implements TypeKey {
  private final String _code;

  private BatchProcessType(String code) {
    _code = code;
  }

  private static Supplier<BatchProcessType> constant(String code) {
    BatchProcessType typeKey = new BatchProcessType(code);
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
