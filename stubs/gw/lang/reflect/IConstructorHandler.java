// Stand-in for the platform's constructor handler.
package gw.lang.reflect;

public interface IConstructorHandler {
  Object newInstance(Object... args);
}
