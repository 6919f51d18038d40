// Stand-in for the platform's type information (annotations, methods, constructors of a type).
package gw.lang.reflect;

import java.util.List;

public interface ITypeInfo extends IAnnotatedFeatureInfo {
  List<IAnnotationInfo> getDeclaredAnnotations();

  boolean hasDeclaredAnnotation(IType type);

  IAnnotationInfo getAnnotation(IType type);

  List<? extends IMethodInfo> getMethods();

  IMethodInfo getMethod(CharSequence name, IType... params);

  /** The method as the given type sees it; every method here is public, so this is getMethod(name, params). */
  default IMethodInfo getMethod(IType whosAskin, CharSequence name, IType... params) {
    return getMethod(name, params);
  }

  /** The property of the name, or null. */
  IPropertyInfo getProperty(CharSequence name);

  /** The property as the given type sees it; every property here is public, so this is getProperty(name). */
  default IPropertyInfo getProperty(IType whosAskin, CharSequence name) {
    return getProperty(name);
  }

  IConstructorInfo getConstructor(IType... params);

  /** The constructor that accepts arguments of the given types; here the one with exactly those parameter types. */
  default IConstructorInfo getCallableConstructor(IType... argTypes) {
    return getConstructor(argTypes);
  }

  /** The first method of the name whose parameters accept arguments of the given types, or null. */
  default IMethodInfo getCallableMethod(CharSequence name, IType... argTypes) {
    // The first overload that accepts wins here; the platform chooses the best match among
    // overloads.
    for (IMethodInfo method : getMethods()) {
      IParameterInfo[] params = method.getParameters();
      if (method.getDisplayName().contentEquals(name) && params.length == argTypes.length) {
        boolean accepts = true;
        for (int i = 0; i < params.length && accepts; i++) {
          accepts = params[i].getFeatureType().isAssignableFrom(argTypes[i]);
        }
        if (accepts) {
          return method;
        }
      }
    }
    return null;
  }
}
