// Stand-in for the platform's script helpers for tests: an expression evaluated with one named value (see GosuExpression).
package gw.util;

import com.elnovio.pl.system.expression.GosuExpression;

import java.util.Collections;

public class GosuTestUtil {
  /** The value of the expression with the symbol of the name bound to the value. */
  public static Object eval(String expression, String symbolName, Object value) {
    return new GosuExpression(expression).getValue(Collections.<String, Object>singletonMap(symbolName, value));
  }
}
