package gw.testharness;

import com.elnovio.testharness.taghandlers.PrintTestNameInfoTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that the name of the test being executed
 * should be sent to the target server's log file.
 *
 * @see PrintTestNameInfoTagHandler
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@TagHandler(PrintTestNameInfoTagHandler.class)
public @interface PrintTestNameInfo {
}
