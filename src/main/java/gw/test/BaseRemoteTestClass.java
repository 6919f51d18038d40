/*
 * Makes TestClass subclassable, passing the name and coverage flag straight to it.
 */
package gw.test;

import gw.api.test.TestClass;

public class BaseRemoteTestClass extends TestClass {
  protected BaseRemoteTestClass(String testClassName, boolean runningForCoverageTool) {
    super(testClassName, runningForCoverageTool);
  }
}
