// Stand-in for the platform's script parser types: the script language's string and number types as Java types.
package gw.lang.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class GosuParserTypes {
  public static IType STRING_TYPE() {
    return TypeSystem.get(String.class);
  }

  public static IType NUMBER_TYPE() {
    return TypeSystem.get(Number.class);
  }
}
