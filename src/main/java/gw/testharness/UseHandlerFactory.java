package gw.testharness;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to specify a custom factory for code which will handle test configuration tags for a specific product.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
@Documented
public @interface UseHandlerFactory {

  /**
   * The factory class to use.
   */
  Class<? extends TagHandlerFactory> value();
}
