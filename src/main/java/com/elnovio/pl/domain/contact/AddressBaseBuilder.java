/*
 * Fluent test-data builder for address entities. Each with or as method records one property value
 * on the DataBuilder and returns the builder cast to B, so calls chain and keep the subclass type.
 * Typelist shortcuts look up fixed codes for state and address type. Geocoding is not stored as a
 * value: it is a populator that calls geocodeSynchronously on the bean, and it is added only when
 * the geocode plugin is enabled.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.tl.AddressType;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.populator.BeanPopulator;
import gw.entity.IEntityType;
import gw.plugin.geocode.GeocodePlugin;

import java.math.BigDecimal;
import java.util.Date;

/**
 * B is the self type behind the unchecked (B) this casts, so each subclass must pass its own
 * builder class as B.
 */
public abstract class AddressBaseBuilder<T extends AddressBase, B extends AddressBaseBuilder<T, B>> extends DataBuilder<T, B> {

  public AddressBaseBuilder() {
    // Targets the AddressBase entity type; builders for other entity types pass theirs through the
    // protected constructor instead.
    this(AddressBase.TYPE.get());
  }

  protected AddressBaseBuilder(IEntityType type) {
    super(type);
  }

  public B withAddressLine1(String addressLine1) {
    set(AddressBase.ADDRESSLINE1_PROP.get(), addressLine1);
    return (B) this;
  }

  public B withAddressLine2(String addressLine2) {
    set(AddressBase.ADDRESSLINE2_PROP.get(), addressLine2);
    return (B) this;
  }

  public B withAddressLine3(String addressLine3) {
    set(AddressBase.ADDRESSLINE3_PROP.get(), addressLine3);
    return (B) this;
  }

  public B withState(State state) {
    set(AddressBase.STATE_PROP.get(), state);
    return (B) this;
  }

  public B withCalifornia() {
    // Shortcut that resolves the "CA" state code and delegates to withState.
    return withState(State.getTypeKey("CA"));
  }

  public B withCity(String city) {
    set(AddressBase.CITY_PROP.get(), city);
    return (B) this;
  }

  public B withPostalCode(String postalCode) {
    set(AddressBase.POSTALCODE_PROP.get(), postalCode);
    return (B) this;
  }

  public B withCounty(String county) {
    set(AddressBase.COUNTY_PROP.get(), county);
    return (B) this;
  }

  public B withCountry(Country country) {
    set(AddressBase.COUNTRY_PROP.get(), country);
    return (B) this;
  }

  public B asType(AddressType addressType) {
    set(AddressBase.ADDRESSTYPE_PROP.get(), addressType);
    return (B) this;
  }

  public B withDescription(String description) {
    set(AddressBase.DESCRIPTION_PROP.get(), description);
    return (B) this;
  }

  public B asHomeAddress() {
    return asType(AddressType.getTypeKey("home"));
  }

  /**
   * The plugin check runs when this method is called, not when the bean is built. If the plugin is
   * disabled, the builder is returned unchanged.
   */
  public B withGeocoingIfEnabled() {
    if (PLDependencies.getPluginConfig().isPluginEnabled(GeocodePlugin.class)) {
      // Registered under the geocode status property rather than set as a plain value.
      addPopulator(AddressBase.GEOCODESTATUS_PROP.get(), new BeanPopulator<T>() {
        @Override
        public void execute(T bean) {
          bean.geocodeSynchronously();
        }
      });
    }
    return (B) this;
  }

  /**
   * Sets the status directly without geocoding anything.
   */
  public B withGeocodeStatus(GeocodeStatus geocodeStatus) {
    set(AddressBase.GEOCODESTATUS_PROP.get(), geocodeStatus);
    return (B) this;
  }

  public B withLatitude(BigDecimal latitude) {
    set(AddressBase.LATITUDE_PROP.get(), latitude);
    return (B) this;
  }

  public B withLongitude(BigDecimal longitude) {
    set(AddressBase.LONGITUDE_PROP.get(), longitude);
    return (B) this;
  }

  public B withHTMID(BigDecimal HTMID) {
    set(AddressBase.HTMID_PROP.get(), HTMID);
    return (B) this;
  }

  public B withValidUntil(Date date) {
    set(AddressBase.VALIDUNTIL_PROP.get(), date);
    return (B) this;
  }

  public B asOtherAddress() {
    // Like asHomeAddress, these resolve a fixed address type code and delegate to asType.
    return asType(AddressType.getTypeKey("other"));
  }

  public B asBusinessAddress() {
    return asType(AddressType.getTypeKey("business"));
  }

}
