package gw.testharness;

import gw.util.Predicate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a filter annotation of KnownBreak to name the predicate that says whether the KnownBreak applies here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface KnownBreakQualifier {
  // The Predicate type is raw, so its type argument is not checked here.
  Class<? extends Predicate> value();
}
