// Stand-in for the platform's NoteSecurityType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class NoteSecurityType implements TypeKey {
  private final String _code;

  private NoteSecurityType(String code) {
    _code = code;
  }

  private static Supplier<NoteSecurityType> constant(String code) {
    NoteSecurityType typeKey = new NoteSecurityType(code);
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
