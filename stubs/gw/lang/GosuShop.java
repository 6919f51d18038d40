// Stand-in for the platform's GosuShop: factory of script runtime objects.
package gw.lang;

import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;

public final class GosuShop {
  private GosuShop() {
  }

  public static ISymbol createSymbol(CharSequence name, IType type, Object value) {
    final String symbolName = name.toString();
    return new ISymbol() {
      public String getName() {
        return symbolName;
      }

      public IType getType() {
        return type;
      }

      public Object getValue() {
        return value;
      }
    };
  }
}
