/*
 * Memberless marker annotation, readable at runtime on classes, that names SOAPLocalTestTagHandler
 * as its tag handler.
 */
package gw.testharness;

import com.elnovio.testharness.taghandlers.SOAPLocalTestTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@Documented
@TagHandler(SOAPLocalTestTagHandler.class)
public @interface SOAPLocalTest {

}
