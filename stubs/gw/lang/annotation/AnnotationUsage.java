// Stand-in for the platform's declaration of where and how often an annotation may be used.
package gw.lang.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AnnotationUsage {
  UsageTarget target();

  UsageModifier usageModifier();
}
