// Stand-in for the platform's lazy type resolver of a type given by its full name.
package gw.lang.reflect;

public class SimpleTypeLazyTypeResolver extends LazyTypeResolver {
  public SimpleTypeLazyTypeResolver(String fullName, String moduleName) {
    super(() -> TypeSystem.getByFullName(fullName, moduleName));
  }
}
