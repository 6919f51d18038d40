// Stand-in for the platform's parameter information.
package gw.lang.reflect;

public interface IParameterInfo {
  IType getFeatureType();
}
