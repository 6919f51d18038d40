package gw.testharness;

import com.elnovio.testharness.taghandlers.ImportManualTestingDataTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for tests that load some data which is then used
 * in one or more subsequent tests. At the end of the @ImportManualTestingData
 * test, an export shadow tables operation is performed.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Inherited
@TagHandler(ImportManualTestingDataTagHandler.class)
public @interface ImportManualTestingData {
}
