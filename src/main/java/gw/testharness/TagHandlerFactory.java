package gw.testharness;

import com.elnovio.testharness.taghandlers.EnvironmentTagHandler;

import gw.lang.reflect.IType;

/**
 * This interface defines an {@link EnvironmentTagHandler} provider, which
 * is meant to be used by {@link TestBase}.
 *
 * @see TestBase
 * @see EnvironmentTagHandler
 */

public interface TagHandlerFactory {
  /**
   * Returns the handler for the given annotation type on the given test. An implementation may
   * throw rather than return null.
   */
  EnvironmentTagHandler generateTagHandler(TestBase test, IType annotationType);
}
