package gw.cucumber;

import manifold.internal.runtime.Bootstrap;

/*
 * Marks the step match results (i.e., CucumberResults.value.elements.steps.match) with whether they have
 * already been processed.
 */
public interface CucumberPostProcessingTracker extends CucumberResults.value.elements.steps.match {
  // Initializes the Gosu runtime when the type is loaded.
  boolean begin$ = begin$();

  /**
   * Runs once when the interface is initialised, through the begin$ field, so the Gosu runtime is
   * up before the accessors are used.
   */
  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  Boolean isalreadyProcessed();
  void setalreadyProcessed(Boolean alreadyProcessed);
}
