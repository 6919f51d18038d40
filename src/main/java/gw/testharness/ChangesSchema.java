package gw.testharness;

import com.elnovio.testharness.taghandlers.ChangesSchemaTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to mark tests that change the schema.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@TagHandler(ChangesSchemaTagHandler.class)
public @interface ChangesSchema {
}
