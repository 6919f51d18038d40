/*
 * Declares an empty marker annotation, kept at runtime and inherited by subclasses of annotated
 * classes.
 */
package gw.test;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"UnusedDeclaration"})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface AnnotationTestJavaAnnotation {
}
