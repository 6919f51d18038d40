// Stand-in for the platform's method call handler.
package gw.lang.reflect;

public interface IMethodCallHandler {
  Object handleCall(Object ctx, Object... args);
}
