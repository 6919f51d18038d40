package gw.api.test.suitesample;

/**
 * A test of the sample base class without a suite annotation (named like FooTest2, so the build's own test run
 * leaves it out).
 */
public class CheckoutTest1 extends SampleTestClass {
  public void testTotal() {
    assertEquals(30, 10 + 20);
  }

  public void testDiscount() {
    // Fails on purpose: 100 - 9 is 91, not 90. The runner tests count on this one failure.
    assertEquals("discount", 90, 100 - 9);
  }
}
