/*
 * Returns a new TestEnvironment on every createDefaultEnvironment call.
 */
package gw.test;

public class TestClassEnvironmentBuilder {
  public TestEnvironment createDefaultEnvironment() {
    return new TestEnvironment();
  }
}
