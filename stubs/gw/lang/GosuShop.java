// Stand-in for the platform's GosuShop: factory of script runtime objects.
package gw.lang;

import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.module.IClassPath;
import gw.lang.reflect.module.IModule;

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

  /** The class path of the module; every module's classes come from the JVM's class path here. */
  public static IClassPath createClassPath(IModule module, boolean includeAllClasses) {
    return new IClassPath(System.getProperty("java.class.path", ""));
  }
}
