package gw.api;

public class Debugger {
  /**
   * Only used for debug. Prints a string indicating where in the code a break point is being checked.
   *
   * @param entry info indicating where it's called.
   */
  public static void checkBreakPoint(String entry) {
    // Writes to standard out only; nothing here affects control flow.
    System.out.println("checking break point:" + entry);
  }
}
