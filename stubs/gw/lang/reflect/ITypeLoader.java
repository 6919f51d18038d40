// Stand-in for the platform's type loader.
package gw.lang.reflect;

public interface ITypeLoader {
}
