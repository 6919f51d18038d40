/*
 * Declares a Gosu-facing smoke test view with an execution manager and a settable scenario id;
 * begin$ starts the runtime on initialization.
 */
package gw.cucumber;

import com.elnovio.api.test.TestExecutionManager;

import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public interface ICucumberSmokeTestProxy extends IGosuClassObject {
  // Initializes the Gosu runtime when the type is loaded.
  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  TestExecutionManager getExecutionManager();
  String getScenarioId();
  void setScenarioId(String scenarioId);
}
