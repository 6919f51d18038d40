/*
 * Sample test class with two tests, one of which fails; beforeClass counts its runs in
 * classSetups.
 */
package com.elnovio.testharness.suitesample;

import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.TestBase;

/**
 * A test class the sample suite finds, with one failing test.
 */
@ProductUnderTest(ProductType.PX)
public class GreetingTest1 extends TestBase {
  public static int classSetups;

  public GreetingTest1(String name) {
    super(name);
  }

  @Override
  protected void beforeClass() throws Exception {
    super.beforeClass();
    classSetups++;
  }

  public void testGreeting() {
    // "hello " + "world" gives "hello world" with no comma, so this assertion fails.
    assertThat("hello " + "world").as("greeting").isEqualTo("hello, world");
  }

  public void testLength() {
    assertThat("hello".length()).isEqualTo(5);
  }
}
