package gw.testharness;

import com.elnovio.testharness.taghandlers.IncludeModulesBeforeEnterRunLevelTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Include module(s) in a test class prior to entering the desired run-level
 *
 * @deprecated This tag is deprecated.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(
{ElementType.TYPE})
@Inherited
@TagHandler(value =
IncludeModulesBeforeEnterRunLevelTagHandler.class)
@Deprecated
public @interface IncludeModulesBeforeEnterRunLevel
{
  /**
   * These are just test-tag names.
   * 
   * @return Names of test tags to add to construct new tag names.
   */
  String[] value();
}
