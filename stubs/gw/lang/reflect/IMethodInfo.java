// Stand-in for the platform's method information.
package gw.lang.reflect;

public interface IMethodInfo extends IAnnotatedFeatureInfo {
  String getDisplayName();

  IParameterInfo[] getParameters();

  IType getReturnType();

  IMethodCallHandler getCallHandler();
}
