// Stand-in for the platform's script debugger: whether script code may be debugged.
package gw.lang.debugger;

public class AbstractDebugManager {
  private static volatile boolean _debuggable;

  public static boolean isDebuggable() {
    return _debuggable;
  }

  public static void setDebuggable(boolean debuggable) {
    _debuggable = debuggable;
  }
}
