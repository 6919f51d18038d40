package gw.testharness;

import com.elnovio.testharness.taghandlers.RealPCFsTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that real PCF files should be used, as opposed to stub PCFs,
 * when running this test case in the target server.
 *
 * @see RealPCFsTagHandler
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@TagHandler(RealPCFsTagHandler.class)
public @interface RealPCFs {
}
