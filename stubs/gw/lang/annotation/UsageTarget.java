// Stand-in for the platform's targets of an annotation's usage.
package gw.lang.annotation;

public enum UsageTarget {
  TypeTarget, MethodTarget, PropertyTarget, ConstructorTarget, ParameterTarget, AllTarget
}
