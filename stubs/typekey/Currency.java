// Stand-in for the platform's Currency typelist; its codes are the TC_ constants.
package typekey;

import gw.entity.TypeKey;

public final class Currency implements TypeKey {
  public static final Currency TC_USD = new Currency("usd");
  public static final Currency TC_EUR = new Currency("eur");
  public static final Currency TC_GBP = new Currency("gbp");
  public static final Currency TC_CAD = new Currency("cad");
  public static final Currency TC_AUD = new Currency("aud");
  public static final Currency TC_JPY = new Currency("jpy");
  public static final Currency TC_RUB = new Currency("rub");
  public static final java.util.function.Supplier<com.elnovio.commons.entity.type2.StandInTypeList<Currency>> TYPE =
      com.elnovio.commons.entity.type2.StandInTypeList.ref(Currency.class);

  private final String _code;

  private Currency(String code) {
    _code = code;
  }

  /** The currency of the code; codes are lower case, so "USD" is "usd". */
  public static Currency getTypeKey(String code) {
    // Any non-null code gives a Currency here, even one no TC_ constant has, and equals() compares
    // codes, so getTypeKey("USD") equals TC_USD. A platform typelist gives null for a code it does
    // not define.
    return new Currency(code.toLowerCase(java.util.Locale.ROOT));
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
