package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used to denote that a test is an MRI Critical Test.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Critical {

}
