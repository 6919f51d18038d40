// Stand-in for the platform's ContactTagType typelist; each TC_ constant hands out its typekey.
package typekey;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public final class ContactTagType implements TypeKey {
  private final String _code;

  private ContactTagType(String code) {
    _code = code;
  }

  private static Supplier<ContactTagType> constant(String code) {
    ContactTagType typeKey = new ContactTagType(code);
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
