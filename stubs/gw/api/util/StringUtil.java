// Stand-in for the platform's gw.api.util.StringUtil.
package gw.api.util;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class StringUtil {
  /** The tokens of the string between any of the delimiter characters; empty tokens are dropped. */
  public static String[] split(String s, String delimiters) {
    StringTokenizer tokenizer = new StringTokenizer(s, delimiters);
    String[] tokens = new String[tokenizer.countTokens()];
    for (int i = 0; i < tokens.length; i++) {
      tokens[i] = tokenizer.nextToken();
    }
    return tokens;
  }

  public static boolean containsIgnoreCase(String s, String part) {
    return s.toLowerCase().contains(part.toLowerCase());
  }

  /** The number in the java.text.DecimalFormat pattern, such as "0000" or "#,##0.00". */
  public static String formatNumber(double value, String pattern) {
    return new DecimalFormat(pattern).format(value);
  }
}
