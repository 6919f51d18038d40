/*
 * Checks how getProductCode picks a product from a type's ProductUnderTest annotation. A single
 * specific product is returned as is; a list of several products falls back to the enabled
 * product.
 */
package com.elnovio.testharness;

import gw.api.system.server.Runlevel;
import gw.lang.reflect.TypeSystem;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

@ServerTest
@RunLevel( Runlevel.NONE )
@ProductUnderTest( ProductType.PX )
public class NewTestElnovioSuiteTest extends TestBase {

  public void testGetProductTypeReturnsSingleSpecificProductTypeDirectly()
  {
     assertEquals( ProductType.AB, NewTestElnovioSuite.getProductCode( TypeSystem.get( SingleProductTest.class ) ) );
  }

  @ProductUnderTest(ProductType.AB)
  public static class SingleProductTest {
  }


  /**
   * The nested class names two products, so getProductCode ignores the annotation and returns the
   * enabled product. The expected PX holds because the class-level PX annotation lets the suite
   * include this test only when PX is enabled.
   */
  public void testGetProductTypeReturnsMatchedProduct()
  { assertEquals( ProductType.PX, NewTestElnovioSuite.getProductCode( TypeSystem.get( AbAndBcProductTest.class ) ) );
  }

  @ProductUnderTest({ProductType.PX,ProductType.BC})
  public static class AbAndBcProductTest {
  }

}
