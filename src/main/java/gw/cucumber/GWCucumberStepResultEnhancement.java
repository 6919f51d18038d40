/*
 * Both methods run after the static block has started the runtime and go through the
 * CucumberPostProcessingTracker view of the given object.
 */
package gw.cucumber;

import gw.internal.gosu.ir.compiler.bytecode.expression.IRMethodCallExpressionCompiler;

import manifold.internal.runtime.Bootstrap;

/*
 * Keeps track on step results of whether they have already been processed. Objects that don't implement
 * CucumberPostProcessingTracker are accessed through a structural proxy.
 */
public class GWCucumberStepResultEnhancement {
  static {
    Bootstrap.init();
  }

  @gw.lang.Deprecated(value = "Not working yet; see https://github.com/gosu-lang/gosu-lang/issues/71", version = "")
  public static boolean isAlreadyProcessed(Object that) {
    Boolean alreadyProcessed = that == null ? null
            : ((CucumberPostProcessingTracker) (that instanceof CucumberPostProcessingTracker
            ? (CucumberPostProcessingTracker) that
            : IRMethodCallExpressionCompiler.constructProxy(that, CucumberPostProcessingTracker.class)))
            .isalreadyProcessed();
    // A null object and a null stored flag both read as false.
    return alreadyProcessed != null ? alreadyProcessed : false;
  }

  @gw.lang.Deprecated(value = "Not working yet; see https://github.com/gosu-lang/gosu-lang/issues/71", version = "")
  public static void setAlreadyProcessed(Object that, boolean value) {
    ((CucumberPostProcessingTracker) (that instanceof CucumberPostProcessingTracker
            ? (CucumberPostProcessingTracker) that
            : IRMethodCallExpressionCompiler.constructProxy(that, CucumberPostProcessingTracker.class)))
            .setalreadyProcessed(value);
  }
}
