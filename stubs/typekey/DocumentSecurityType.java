// Stand-in for the platform's DocumentSecurityType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class DocumentSecurityType implements TypeKey {
  private final String _code;

  private DocumentSecurityType(String code) {
    _code = code;
  }

  private static Supplier<DocumentSecurityType> constant(String code) {
    DocumentSecurityType typeKey = new DocumentSecurityType(code);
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
