// Stand-in for the platform's LanguageType typelist.
package typekey;

import gw.entity.TypeKey;

public final class LanguageType implements TypeKey {
  public static final LanguageType TC_EN_US = new LanguageType("en_US");

  private final String _code;

  public LanguageType(String code) {
    _code = code;
  }

  public String getCode() {
    return _code;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LanguageType && ((LanguageType) o)._code.equals(_code);
  }

  @Override
  public int hashCode() {
    return _code.hashCode();
  }

  @Override
  public String toString() {
    return _code;
  }

  private static final java.util.Map<String, LanguageType> _byCode = new java.util.concurrent.ConcurrentHashMap<String, LanguageType>();

  /** The typekey of the code; the stand-in knows any ISO language code. */
  public static LanguageType getTypeKey(String code) {
    // Only the part before the first "_" is checked against Locale.getISOLanguages(), so "fr_CA"
    // or "fr_anything" gives a typekey while "xx" gives null. A platform typelist knows only its
    // defined codes.
    if (code == null || code.isEmpty() || !java.util.Arrays.asList(java.util.Locale.getISOLanguages()).contains(code.split("_")[0])) {
      return null;
    }
    return _byCode.computeIfAbsent(code, LanguageType::new);
  }
}
