/*
 * Fluent base builder for Address entities and subtypes of Address on top of DataBuilder. Each
 * with or as method records a property value through set and returns the builder as B, so chained
 * calls keep the subclass type. The Kanji and CEDEX fields are looked up by name in the entity's
 * type info and silently skipped when the property does not exist. withGeocoingIfEnabled checks
 * plugin configuration when it is called and then registers a populator that geocodes the bean
 * synchronously. The convenience methods for state and address type turn typekey codes into
 * typekeys and delegate to withState or asType.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Address;

import gw.api.database.spatial.SpatialPoint;
import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.populator.BeanPopulator;
import gw.api.util.StateAbbreviationUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.plugin.geocode.GeocodePlugin;

import java.util.Date;

import typekey.AddressType;
import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;
import typekey.StateAbbreviation;

public abstract class AddressBuilderBase<T extends Address, B extends AddressBuilderBase<T, B>> extends DataBuilder<T, B> {

  public AddressBuilderBase() {
    // Uses Address as the entity type; subclasses building an Address subtype pass their own type
    // through the protected constructor.
    this(Address.TYPE.get());
  }

  protected AddressBuilderBase(IEntityType entityType) {
    super(entityType);
  }

  public B withAddressLine1(String s) {
    set(Address.ADDRESSLINE1_PROP.get(), s);
    // The unchecked cast is sound only when a subclass declares itself as B, as in class X extends
    // AddressBuilderBase<Y, X>.
    return (B) this;
  }

  public B withAddressLine1Kanji(String s) {
    // getProperty returns null when the entity has no such property, in which case the value is
    // dropped and the builder is still returned.
    IColumnPropertyInfo field = (IColumnPropertyInfo) Address.TYPE.get().getTypeInfo_Entity().getProperty("AddressLine1Kanji");
    if (field != null) {
      set(field, s);
    }
    return (B) this;
  }

  public B withAddressLine2(String s) {
    set(Address.ADDRESSLINE2_PROP.get(), s);
    return (B) this;
  }

  public B withAddressLine2Kanji(String s) {
    IColumnPropertyInfo field = (IColumnPropertyInfo) Address.TYPE.get().getTypeInfo_Entity().getProperty("AddressLine2Kanji");
    if (field != null) {
      set(field, s);
    }
    return (B) this;
  }

  public B withAddressLine3(String s) {
    set(Address.ADDRESSLINE3_PROP.get(), s);
    return (B) this;
  }

  public B withState(State s) {
    set(Address.STATE_PROP.get(), s);
    return (B) this;
  }

  public B withStateAbbreviation(StateAbbreviation s) {
    // Converts the abbreviation to a State typekey and then sets it exactly as withState does.
    State state = StateAbbreviationUtil.getState(s);
    return withState(state);
  }

  public B withCalifornia() {
    // Looks up the State typekey by its code, CA.
    return withState(State.getTypeKey("CA"));
  }

  public B withCity(String s) {
    set(Address.CITY_PROP.get(), s);
    return (B) this;
  }

  public B withCityKanji(String s) {
    IColumnPropertyInfo field = (IColumnPropertyInfo) Address.TYPE.get().getTypeInfo_Entity().getProperty("CityKanji");
    if (field != null) {
      set(field, s);
    }
    return (B) this;
  }

  public B withPostalCode(String s) {
    set(Address.POSTALCODE_PROP.get(), s);
    return (B) this;
  }

  public B withCEDEX(Boolean bool) {
    // The value is boxed as a Boolean, so null can be set as well as true or false.
    IColumnPropertyInfo field = (IColumnPropertyInfo) Address.TYPE.get().getTypeInfo_Entity().getProperty("CEDEX");
    if (field != null) {
      set(field, bool);
    }
    return (B) this;
  }

  public B withCEDEXBureau(String s) {
    IColumnPropertyInfo field = (IColumnPropertyInfo) Address.TYPE.get().getTypeInfo_Entity().getProperty("CEDEXBureau");
    if (field != null) {
      set(field, s);
    }
    return (B) this;
  }

  public B withCounty(String s) {
    set(Address.COUNTY_PROP.get(), s);
    return (B) this;
  }

  public B withCountry(Country c) {
    set(Address.COUNTRY_PROP.get(), c);
    return (B) this;
  }

  public B asType(AddressType t) {
    set(Address.ADDRESSTYPE_PROP.get(), t);
    return (B) this;
  }

  public B withDescription(String s) {
    set(Address.DESCRIPTION_PROP.get(), s);
    return (B) this;
  }

  public B asHomeAddress() {
    // Each address type helper passes a typekey code (home, other or business) to asType.
    return asType(AddressType.getTypeKey("home"));
  }

  public B withGeocoingIfEnabled() {
    // The plugin check runs once, when this method is called; if the plugin is disabled, nothing
    // is registered and GeocodeStatus stays as set elsewhere.
    if (PLDependencies.getPluginConfig().isPluginEnabled(GeocodePlugin.class)) {
      addPopulator(Address.GEOCODESTATUS_PROP.get(), new BeanPopulator<T>() {
        @Override
        public void execute(T bean) {
          // Runs the geocode inside the populator, on the bean itself, instead of leaving it to
          // batch geocoding.
          bean.geocodeSynchronously();
        }
      });
    }
    return (B) this;
  }

  public B withGeocodeStatus(GeocodeStatus status) {
    set(Address.GEOCODESTATUS_PROP.get(), status);
    return (B) this;
  }

  public B withBatchGeocode(boolean batch) {
    set(Address.BATCHGEOCODE_PROP.get(), Boolean.valueOf(batch));
    return (B) this;
  }

  public B withSpatialPoint(SpatialPoint sp) {
    set(Address.SPATIALPOINT_PROP.get(), sp);
    return (B) this;
  }

  public B withValidUntil(Date date) {
    set(Address.VALIDUNTIL_PROP.get(), date);
    return (B) this;
  }

  public B asOtherAddress() {
    return asType(AddressType.getTypeKey("other"));
  }

  public B asBusinessAddress() {
    return asType(AddressType.getTypeKey("business"));
  }

}
