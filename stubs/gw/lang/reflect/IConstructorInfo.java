// Stand-in for the platform's constructor information.
package gw.lang.reflect;

public interface IConstructorInfo {
  IConstructorHandler getConstructor();

  boolean isPublic();
}
