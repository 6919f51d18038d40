/*
 * Concrete builder for CompanyVendor. The type is resolved by full name, and the code 0 passed to
 * the base constructor gives the name "Kelso Inc. 0000" and FEIN "99-9990000".
 */
package gw.api.databuilder;

import entity.CompanyVendor;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * Creates CompanyVendors with the name "Kelso Inc. ####" and FEIN "99-999####".
 */
@SuppressWarnings("UnusedDeclaration")
public class CompanyVendorBuilder extends CompanyBuilderBase<CompanyVendor, CompanyVendorBuilder> implements IGosuClassObject {

  static {
    // Runs once when the class loads, before any instance is constructed.
    Bootstrap.init();
  }

  public CompanyVendorBuilder() {
    super(TypeSystem.getByFullName("entity.CompanyVendor", "_default_"), 0);
  }

  public IType getIntrinsicType() {
    // Asks the runtime for this object's type instead of returning a fixed one.
    return GosuRuntimeMethods.getType(this);
  }

}
