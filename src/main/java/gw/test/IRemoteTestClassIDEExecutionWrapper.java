/*
 * Gives access to the TestClass an implementing wrapper encloses.
 */
package gw.test;

import gw.api.test.TestClass;

public interface IRemoteTestClassIDEExecutionWrapper {
  public TestClass getWrapped();
}
