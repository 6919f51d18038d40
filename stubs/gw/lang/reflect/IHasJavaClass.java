// Stand-in for the platform's type that is backed by a Java class.
package gw.lang.reflect;

public interface IHasJavaClass {
  Class getBackingClass();
}
