/*
 * Meta-annotation placed on test annotation types. At runtime it names the EnvironmentTagHandler
 * class that handles each annotated annotation.
 */
package gw.testharness;

import com.elnovio.testharness.taghandlers.EnvironmentTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
@Documented
public @interface TagHandler {
  // Must be a subtype of EnvironmentTagHandler.
  Class<? extends EnvironmentTagHandler> value();
}
