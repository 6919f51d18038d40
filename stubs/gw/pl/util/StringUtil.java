// Stand-in for the platform's gw.pl.util.StringUtil: string helpers.
package gw.pl.util;

public final class StringUtil {
  private StringUtil() {
  }

  /**
   * With quoteIfNeeded, a value holding a comma, double quote, CR or LF is wrapped in double quotes with its
   * double quotes doubled (RFC 4180); other values, and every value without quoteIfNeeded, come back as they are.
   */
  public static String escapeForCSV(String value, boolean quoteIfNeeded) {
    if (!quoteIfNeeded || value == null || value.chars().noneMatch(c -> c == ',' || c == '"' || c == '\r' || c == '\n')) {
      return value;
    }
    return '"' + value.replace("\"", "\"\"") + '"';
  }

  /** The parts with the separator between them. */
  /** The stack trace as printStackTrace prints it. */
  public static String stackTraceToString(Throwable t) {
    java.io.StringWriter out = new java.io.StringWriter();
    t.printStackTrace(new java.io.PrintWriter(out));
    return out.toString();
  }

  public static String join(String separator, String[] parts) {
    return String.join(separator, parts);
  }

  /** The string without the leading characters that are among the given ones, e.g. ("//a/b", "/") gives "a/b". */
  public static String removeStartChars(String s, String chars) {
    int start = 0;
    while (start < s.length() && chars.indexOf(s.charAt(start)) >= 0) {
      start++;
    }
    return s.substring(start);
  }

  public static boolean startsWithIgnoreCase(String s, String prefix) {
    return s.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  /** The values of the variables of a template. */
  public interface VariableMap {
    String getValue(String variableName);
  }

  /** The template with each ${name} replaced by the value of the variable. */
  public static String substitute(String template, VariableMap variables) {
    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\$\\{([^}]*)\\}").matcher(template);
    StringBuffer result = new StringBuffer();
    while (matcher.find()) {
      matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(variables.getValue(matcher.group(1))));
    }
    matcher.appendTail(result);
    return result.toString();
  }
}
