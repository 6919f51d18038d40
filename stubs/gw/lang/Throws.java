// Stand-in for the platform's annotation that documents an exception a feature throws.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Throws {
  Class<? extends Throwable> ExceptionType();

  String ExceptionDescription() default "";
}
