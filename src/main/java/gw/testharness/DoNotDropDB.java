package gw.testharness;

import com.elnovio.testharness.taghandlers.DoNotDropDBTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for tests that do things like create an oracle
 * database from a dmp file and should not drop the database after the test is
 * done.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@TagHandler(DoNotDropDBTagHandler.class)
public @interface DoNotDropDB {
}
