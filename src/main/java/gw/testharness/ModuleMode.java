/*
 * Class-level runtime annotation, inherited by subclasses, carrying two name lists, includes and
 * excludes, each empty when omitted.
 */
package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ModuleMode {

    String[] includes() default {};

    String[] excludes() default {};

}
