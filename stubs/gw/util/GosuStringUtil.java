// Stand-in for the platform's string helpers.
package gw.util;

public class GosuStringUtil {
  public static String join(String separator, Iterable<String> parts) {
    return String.join(separator, parts);
  }

  /** The parts of str between any of the separator characters, empty parts dropped; null for null. */
  public static String[] split(String str, String separatorChars) {
    return org.apache.commons.lang.StringUtils.split(str, separatorChars);
  }
}
