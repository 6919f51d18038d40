/*
 * Marker annotation, allowed once on a method, that carries no data and only reports its Gosu
 * runtime type, with the bootstrap run at class load.
 */
package gw.command;

import manifold.internal.runtime.Bootstrap;

@gw.lang.annotation.AnnotationUsage(usageModifier=gw.lang.annotation.UsageModifier.One, target=gw.lang.annotation.UsageTarget.MethodTarget)
public class OpenPopup implements gw.lang.IAnnotation, gw.lang.reflect.gs.IGosuClassObject {   
	static {
		Bootstrap.init();
	}

	public OpenPopup() {
	}
	
	public gw.lang.reflect.IType getIntrinsicType() {
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
  }


}
