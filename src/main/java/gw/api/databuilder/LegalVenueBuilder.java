/*
 * Builds LegalVenue places on top of PlaceBuilderBase. It resolves the entity.LegalVenue type by
 * full name in the _default_ module through the Gosu type system, and it reports this builder's
 * runtime type to Gosu callers.
 */
package gw.api.databuilder;

import entity.LegalVenue;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.SimpleTypeLazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import typekey.VenueType;

public class LegalVenueBuilder extends PlaceBuilderBase<LegalVenue, LegalVenueBuilder> implements IGosuClassObject {
  static { Bootstrap.init(); }
  /**
   * Supplies the LegalVenue type to the lazy resolver in the constructor, looking it up by full
   * name on each call.
   */
  private static IType legalVenueType(){return TypeSystem.getByFullName("entity.LegalVenue", "_default_");}
  public LegalVenueBuilder() {
    super(new LazyTypeResolver(() -> legalVenueType()), new  SimpleTypeLazyTypeResolver("gw.api.databuilder.LegalVenueBuilder", "_default_"), ((IType) TypeSystem.getByFullName("entity.LegalVenue", "_default_"))) ;
  }

  public LegalVenueBuilder withVenueType(VenueType vType) {
    // The VenueType property is found by name on the LegalVenue type info at call time, not
    // through a static property constant.
    this.set((((IType) TypeSystem.getByFullName("entity.LegalVenue", "_default_")) == null ? null : ((IType) TypeSystem.getByFullName("entity.LegalVenue", "_default_")).getTypeInfo()).getProperty("VenueType"), vType);
    return this;
  }

  @Override
  public IType getIntrinsicType() {
    // Returns the type that the Gosu runtime reports for this instance.
    return GosuRuntimeMethods.getType(this);
  }
}
