package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for classes which test internationaliztion -- specifically, things which validate some
 * aspect of how to address I18N concerns in a particular class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@DoesNotAffectDependencies
public @interface I18NTest {
}
