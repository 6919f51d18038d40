// Stand-in for the platform's Currency typelist.
package typekey;

import gw.entity.TypeKey;

public final class Currency implements TypeKey {
  public static final Currency TC_USD = new Currency("usd");
  public static final Currency TC_EUR = new Currency("eur");

  private final String _code;

  private Currency(String code) {
    _code = code;
  }

  public static Currency getTypeKey(String code) {
    return new Currency(code);
  }

  public String getCode() {
    return _code;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Currency && ((Currency) o)._code.equals(_code);
  }

  @Override
  public int hashCode() {
    return _code.hashCode();
  }

  @Override
  public String toString() {
    return _code;
  }
}
