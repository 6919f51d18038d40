// Stand-in for the platform's string helpers.
package gw.util;

public class GosuStringUtil {
  public static String join(String separator, Iterable<String> parts) {
    return String.join(separator, parts);
  }
}
