package com.elnovio.testharness.datagen;

import entity.Address;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import typekey.Country;
import typekey.State;

/**
 * A utility class to create test data for Addresses.
 */
public class GenAddress extends AbstractDataGen {

  /**
   * Creates a new US address with the specified address line and city.
   *
   * @param bundle The bundle to create the new address within
   * @return A new address with the specified address line and city.
   */
  public static Address newAddress(String addressLine1, String city, Bundle bundle) {
    // Only the address line and city are given here. County, postal code and state are passed as
    // null, so they end up null.
    return newAddress(addressLine1, city, null, null, null, Country.getTypeKey("US"), bundle, Address.TYPE.get());
  }

  /**
   * Creates a new US address with the specified state, county and postal code.
   *
   * @param bundle The bundle to create the new address within
   * @return A new address with the specified state, county and postal code.
   */
  public static Address newAddress(String state, String county, String zip, Bundle bundle) {
    return newAddress(null, null, county, zip, state, Country.getTypeKey("US"), bundle, Address.TYPE.get());
  }

  /**
   * Creates a new address with the specified country, state, county and postal code.
   *
   * @param country the country for the new address
   * @param bundle The bundle to create the new address within
   * @return A new address with the specified country, state, county and postal code.
   */
  public static Address newAddress(Country country, String state, String county, String zip, Bundle bundle) {
    return newAddress(null, null, county, zip, state, country, bundle, Address.TYPE.get());
  }

  /**
   * Creates a new address of the given address type.
   *
   * @param country     the country for the new address
   * @param bundle      the bundle to create the new address within
   * @param addressType the type of the new address, Address or a subtype of it
   * @return A new address with the specified values.
   */
  public static Address newAddress(String addressLine1, String city, String county, String zip, String state, Country country, Bundle bundle, IEntityType addressType) {
    // Any type that is not Address or a subtype of it is rejected before a bean is created.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(Address.TYPE.get(), addressType))
      throw new IllegalArgumentException(addressType.toString() + " is not not a subtype of " + Address.TYPE.get().toString());
    TestEntityPopulator tep = new TestEntityPopulator();
    // The populator fills the other fields first. The explicit values below then override them.
    Address address = (Address) tep.newBeanInstance(bundle, addressType);
    // A null line or city keeps the populated value. County, postal code, state and country, by
    // contrast, are always overwritten, even with null.
    if (addressLine1 != null) {
      address.setAddressLine1(addressLine1);
    }
    if (city != null) {
      address.setCity(city);
    }
    address.setCounty(county);
    address.setPostalCode(zip);
    // The state is looked up by its code string.
    address.setState(State.getTypeKey(state));
    address.setCountry(country);
    return address;
  }

}
