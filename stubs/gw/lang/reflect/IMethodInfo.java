// Stand-in for the platform's method information.
package gw.lang.reflect;

public interface IMethodInfo extends IAnnotatedFeatureInfo {
  String getDisplayName();

  IParameterInfo[] getParameters();

  IType getReturnType();

  IMethodCallHandler getCallHandler();

  default String getName() {
    return getDisplayName();
  }

  /** Java methods carry no description. */
  default String getDescription() {
    return null;
  }

  /** The stand-in types list their public methods only. */
  default boolean isPublic() {
    return true;
  }
}
