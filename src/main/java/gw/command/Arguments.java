package gw.command;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Annotation that refers to a method, optionally qualified by the name of its class.
 */
@AnnotationUsage(
    target = UsageTarget.MethodTarget,
    usageModifier = UsageModifier.Many)
public class Arguments implements IAnnotation, IGosuClassObject {
  String _className;
  String _methodName;

  static {
    Bootstrap.init();
  }

  public Arguments(String classname, String methodName)
  {
    setClassName(classname);
    setMethodName(methodName);
  }

  /**
   * Without a class name, the method name alone identifies the target method.
   */
  public Arguments(String methodName)
  {
    this(null, methodName);
  }

  /**
   * Gets class name of class that defines this method - used because identifiers can map to multiple methods
   */
  public String getClassName() {
    return _className;
  }

  public void setClassName(String className) {
    this._className = className;
  }

  /**
   * Get the name of the defining method
   */
  public String getMethodName() {
    return _methodName;
  }

  public void setMethodName(String methodName) {
    this._methodName = methodName;
  }

  @Override
  @SuppressWarnings("unchecked")
  public IType getIntrinsicType() {
    // Not generic, so the raw runtime type serves as the intrinsic type.
    return GosuRuntimeMethods.getType(this);
  }
}
