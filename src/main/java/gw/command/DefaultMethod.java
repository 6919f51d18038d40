/*
 * Annotation allowed once on a type, recording a method name that is given to the constructor and
 * can be replaced through the setter.
 */
package gw.command;

import manifold.internal.runtime.Bootstrap;

@gw.lang.annotation.AnnotationUsage(usageModifier=gw.lang.annotation.UsageModifier.One, target=gw.lang.annotation.UsageTarget.TypeTarget)
public class DefaultMethod implements gw.lang.IAnnotation, gw.lang.reflect.gs.IGosuClassObject {

	/**
	 * Name read back by getMethodName; the constructor stores it through setMethodName.
	 */
	String _name;

	static {
		Bootstrap.init();
	}

	public DefaultMethod(String methodName) {
	  this.setMethodName(methodName);
	}

	public String getMethodName() {
        return _name;
    }

    public void setMethodName(String methodName) {
        this._name = methodName;
    }



    public gw.lang.reflect.IType getIntrinsicType() {
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
  }


}
