/*
 * Decides whether a type belongs in a product's geocode run. The result is true only if the type
 * carries a GeocodeTest annotation whose value lists that product; a type without the annotation
 * gives false.
 */
package com.elnovio.testharness.suites;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.testharness.GeocodeTest;
import gw.testharness.ProductType;

public class GeocodeSuiteUtil {
  public static boolean shouldIncludeTypeForProduct(ProductType productType, IType type) {
    IAnnotationInfo annotationInfo = type.getTypeInfo().getAnnotation(TypeSystem.get(GeocodeTest.class));
    if(annotationInfo != null) {
      GeocodeTest geocodeTest = (GeocodeTest) annotationInfo.getInstance();
      for(ProductType currProductType : geocodeTest.value()) {
        if(productType == currProductType) {
          return true;
        }
      }
    }
    return false;
  }
}
