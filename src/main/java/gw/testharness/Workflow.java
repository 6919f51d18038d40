/*
 * Marks a test class, at runtime and in generated docs, for handling by WorkflowTagHandler through
 * the TagHandler meta-annotation; it has no attributes.
 */
package gw.testharness;

import com.elnovio.testharness.taghandlers.WorkflowTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@TagHandler(WorkflowTagHandler.class)
public @interface Workflow
{
}
