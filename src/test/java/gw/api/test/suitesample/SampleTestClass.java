package gw.api.test.suitesample;

import gw.api.test.TestClass;

/**
 * The base class of the hand-made tests that SuiteBuilder collects from the class path.
 */
public abstract class SampleTestClass extends TestClass {
}
