package gw.testharness;

import com.elnovio.testharness.taghandlers.ChangesCurrentTimeTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation should be added to tests (TestBase subclasses)
 * that change the current time, for example via the ChangesCurrentTimeUtil
 * setCurrentTime or incCurrentTime methods.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@Documented
@TagHandler(ChangesCurrentTimeTagHandler.class)
public @interface ChangesCurrentTime {
}
