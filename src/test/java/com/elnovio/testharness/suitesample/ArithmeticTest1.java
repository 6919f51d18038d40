package com.elnovio.testharness.suitesample;

import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.TestBase;

/**
 * A test class the sample suite finds (named like FooTest or FooTest2, so the build's own test run leaves it out).
 * Each class counts its setups, which the suite's first and last flags make one per class.
 */
@ProductUnderTest(ProductType.PX)
public class ArithmeticTest1 extends TestBase {
  /**
   * Static, so the count survives across the per-method instances; without the suite's first and
   * last flags it would reach 2.
   */
  public static int classSetups;

  public ArithmeticTest1(String name) {
    super(name);
  }

  @Override
  protected void beforeClass() throws Exception {
    super.beforeClass();
    // Counted after super, so a failed setup is not counted.
    classSetups++;
  }

  public void testSum() {
    assertThat(1 + 1).isEqualTo(2);
  }

  public void testProduct() {
    assertThat(6 * 7).isEqualTo(42);
  }
}
