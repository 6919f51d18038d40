package com.elnovio.testharness;

import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;

public class AbstractTestEnvironmentTest extends AbstractGWTest
{
  public AbstractTestEnvironmentTest(String name)
  {
    super(name);
  }

  public void testLoadProductCodeFromClassNameChecksElnovioPackage()
  {
    // "px" is the segment after "com.elnovio.", so PX is expected.
    assertEquals(ProductType.PX, AbstractTestEnvironment.loadProductCodeFromClassName("com.elnovio.px.p.c"));
  }

  public void testLoadProductCodeFromClassNameChecksGwTestPackage()
  {
    assertEquals(ProductType.AB, AbstractTestEnvironment.loadProductCodeFromClassName("gw.test.ab.p.c"));
  }

  /**
   * "p" is not a product, and under "com.elnovio." that must throw with a message pointing to
   * ProductUnderTest.
   */
  public void testLoadProductCodeFromClassNameFailsOnElnovioPackageWithoutProductPackageName()
  {
    try
    {
      AbstractTestEnvironment.loadProductCodeFromClassName("com.elnovio.p.c");
      fail("This should fail because that is how the code was written when this test is written.  It can be redesigned");
    }
    catch (RuntimeException e)
    {
      // expect the exception to include a good message about how to fix the problem
      assertThat().exception(e).message().contains("ProductUnderTest");
      return;
    }
    fail();
  }

  /**
   * Outside "com.elnovio." an unknown segment such as "spms" yields null instead of an
   * exception.
   */
  public void testLoadProductCodeFromClassNameOtherThanElnovioPackageShouldNotThrowExceptionBecauseBadThingsCanHappen()
  {
    assertNull(AbstractTestEnvironment.loadProductCodeFromClassName("gw.test.spms.CreateReviewTest"));
  }

  @ProductUnderTest(ProductType.ALL)
  private static class TestAll {
  }
}
