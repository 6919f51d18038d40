package gw.api.test;

/**
 * Use this class for tests that can be run in logic (non-server) runs. These tests should not be smoke tests.
 */
public class UnitTestClass extends TestClass {
  protected UnitTestClass() {
    super();
  }

  protected UnitTestClass(String name) {
    super(name);
  }

}
