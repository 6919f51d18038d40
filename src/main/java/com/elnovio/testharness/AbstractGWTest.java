package com.elnovio.testharness;

/**
 * Any test class should extend this class instead of Junit's TestCase.
 */
public abstract class AbstractGWTest extends AbstractTest implements IGWTest {

  /**
   * The name is passed up as the JUnit test name.
   */
  public AbstractGWTest(String name) {
    super(name);
  }
}
