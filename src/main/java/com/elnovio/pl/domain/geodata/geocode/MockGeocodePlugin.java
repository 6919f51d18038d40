/*
 * Fake geocoding and driving-direction plugin for tests that answers from in-memory tables. The
 * constructor builds Address entities in one bundle through createAddress, which files each in up
 * to three maps: by postal code, by "City, ST" key and, for postal code 94104 only, by address
 * line. _geocodeAddressBestMatch tries the address-line, postal code or city/state map and copies
 * the hit's postal code, point and status onto a new Address. getDrivingDirections derives its
 * totals from the straight-line distance between two addresses.
 */
package com.elnovio.pl.domain.geodata.geocode;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Address;

import gw.api.contact.DrivingDirections;
import gw.pl.persistence.core.Bundle;
import gw.util.CiHashMap;

import java.math.BigDecimal;
import java.math.MathContext;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;
import typekey.UnitOfDistance;

/**
 * Mock implmenetation of IGeocodePlugin
 */
public class MockGeocodePlugin extends AbstractTestGeocodePlugin {
  /**
   * A later put with the same postal code replaces the earlier one, so a code returns the last
   * address registered for it.
   */
  private Map<String, Address> _postalCodeMap = new HashMap<String, Address>();

  /**
   * Keys are the city, a comma and space, then the state code, for example "Tampa, FL".
   */
  private Map<String, Address> _cityStateMap = new CiHashMap();

  /**
   * Filled only from addresses with postal code 94104, keyed by their first address line.
   */
  private Map<String, Address> _addressMap = new CiHashMap();

  /**
   * Default constructor initializes testing address map
   */
  public MockGeocodePlugin() {
    Bundle bundle = new EntityBundleImpl();

    GeocodeStatus postalStatus = GeocodeStatus.TC_POSTALCODE.get();
    GeocodeStatus cityStatus = GeocodeStatus.TC_CITY.get();
    GeocodeStatus exactStatus = GeocodeStatus.TC_EXACT.get();

    // The 94404 address is also registered under 94403, so both codes resolve to the same entity
    // and coordinates.
    Address addr = createAddress("94404", null, null, null, postalStatus, "37.5573", "-122.2691", bundle);
    _postalCodeMap.put("94403", addr);
    createAddress("29406", null, null, null, postalStatus, "32.9452", "-80.0389", bundle);
    createAddress("33605", "Tampa", "FL", null, postalStatus, "27.967", "-82.4265", bundle);
    createAddress("46201", "Indianapolis", "IN", null, postalStatus, "39.7187", "-86.2228", bundle);
    createAddress("29812", null, null, null, postalStatus, "33.2431", "-81.3673", bundle);
    createAddress("60201", null, null, null, postalStatus, "42.0449", "-87.6850", bundle);
    createAddress("75237", null, null, null, postalStatus, "32.6639", "-96.8841", bundle);
    createAddress("76107", null, null, null, postalStatus, "32.7595", "-97.3440", bundle);
    createAddress("80210", null, null, null, postalStatus, "39.6713", "-104.9766", bundle);
    createAddress("91253", "Pasadena", "CA", null, postalStatus, "34.1485", "-118.1324", bundle);
    createAddress("91357", null, null, null, postalStatus, "34.1725", "-118.5407", bundle);
    createAddress("91006", "Arcadia", "CA", null, postalStatus, "34.1309", "-118.0214", bundle);
    createAddress("91007", "Arcadia", "CA", null, postalStatus, "34.1279", "-118.048", bundle);
    // The street entries below replace this one in the postal code map, so after the constructor
    // 94104 resolves to the Franklin Dr address.
    createAddress("94104", null, null, null, postalStatus, "37.7916", "-122.4021", bundle);
    createAddress("91352", "La Canada", "CA", null, postalStatus, "34.2354", "-118.3531", bundle);
    createAddress("93446", "Paso Robles", "CA", null, postalStatus, "35.6489", "-120.6933", bundle);
    createAddress("94025", "Menlo Park", "CA", null, postalStatus, "37.4545", "-122.1847", bundle);
    createAddress("94401", "Burlingame", "CA", null, postalStatus, "37.5769", "-122.3391", bundle);
    createAddress("95014", "Cupertino", "CA", null, postalStatus, "37.3318", "-122.0324", bundle);
    createAddress("95126", "San Jose", "CA", null, postalStatus, "37.3254", "-121.8991", bundle);

    createAddress("94104", "San Francisco", "CA", "3220 Beale St", exactStatus, "37.7925", "-122.3972", bundle);
    createAddress("94104", "San Francisco", "CA", "9032 Market Str", exactStatus, "37.7888", "-122.402", bundle);
    createAddress("94104", "San Francisco", "CA", "3800 Geary Ave", exactStatus, "37.7813", "-122.4603", bundle);
    createAddress("94104", "San Francisco", "CA", "1990 Lombard St", exactStatus, "37.8001", "-122.4342", bundle);
    createAddress("94104", "San Francisco", "CA", "1930 Jefferson Lane", exactStatus, "37.8046", "-122.4443", bundle);
    createAddress("94104", "San Francisco", "CA", "2099 Jones Ave", exactStatus, "37.8006", "-122.4159", bundle);
    createAddress("94104", "San Francisco", "CA", "2305 Franklin Dr", exactStatus, "37.7956", "-122.425", bundle);
    // Postal code 94105 keeps this street out of the address-line map; as the last San Francisco
    // entry it is what "San Francisco, CA" resolves to.
    createAddress("94105", "San Francisco", "CA", "2340 Jones St", exactStatus, "37.8028", "-122.4164", bundle);

    // With no postal code these land only in the city/state map and are reachable only when the
    // queried address has no postal code.
    createAddress(null, "Holllister", "CA", null, cityStatus, "36.8486", "-121.4022", bundle);
    createAddress(null, "Los Angeles", "CA", null, cityStatus, "34.0187", "-118.1542", bundle);
    createAddress(null, "Monterey", "CA", null, cityStatus, "36.5967", "-121.8593", bundle);
    createAddress(null, "Morgan Hill", "CA", null, cityStatus, "37.1193", "-121.6445", bundle);
    createAddress(null, "San Diego", "CA", null, cityStatus, "32.7823", "-117.0999", bundle);
    createAddress(null, "San Luis Obispo", "CA", null, cityStatus, "35.2779", "-120.6642", bundle);
    createAddress(null, "San Mateo", "CA", null, cityStatus, "37.5473", "-122.3067", bundle);
    createAddress(null, "Santa Barbara", "CA", null, cityStatus, "34.4348", "-119.7473", bundle);
    createAddress(null, "South Pasadena", "CA", null, cityStatus, "34.1188", "-118.1151", bundle);
    createAddress(null, "Ventura", "CA", null, cityStatus, "34.2471", "-119.2023", bundle);
    createAddress(null, "New York", "NY", null, cityStatus, "40.7687", "-73.9926", bundle);
    createAddress(null, "Chicago", "IL", null, cityStatus, "41.8842", "-87.6323", bundle);
  }

  /**
   * Builds a US address from the given parts, skipping null ones, and registers it in the lookup
   * maps; a null status defaults to postal-code precision.
   */
  protected Address createAddress(String postalCode, String city, String state, String addressLine, GeocodeStatus status, String lat, String lon, Bundle bundle) {
    Address address = new Address(bundle);
    if (addressLine != null) {
      address.setAddressLine1(addressLine);
    }
    if (city != null) {
      address.setCity(city);
    }
    if (state != null) {
      address.setState(State.getTypeKey(state));
    }
    if (postalCode != null) {
      address.setPostalCode(postalCode);
    }

    // Longitude is passed before latitude, the reverse of this method's parameter order.
    address.setSpatialPoint(new gw.api.database.spatial.SpatialPoint(lon, lat));
    address.setCountry(Country.getTypeKey("US"));
    if (status != null) {
      address.setGeocodeStatus(status);
    } else {
      address.setGeocodeStatus(GeocodeStatus.TC_POSTALCODE.get());
    }
    if (postalCode != null) {
      _postalCodeMap.put(postalCode, address);
      // Keying by address line keeps the 94104 street entries apart although they share one postal
      // code.
      if (postalCode.equals("94104")) {
        _addressMap.put(addressLine, address);
      }
    }
    // The state is still a code string here, so the String overload is used; a missing city or
    // state gives no key and no city/state entry.
    String cityState = getCityState(city, state);
    if (cityState != null) {
      _cityStateMap.put(cityState, address);
    }

    return address;
  }

  /**
   * Used for incoming addresses, whose state is a typekey; its code yields the same key form
   * createAddress stored.
   */
  private String getCityState(String city, State state) {
    if (state == null) {
      return null;
    } else {
      return getCityState(city, state.getCode());
    }
  }

  private String getCityState(String city, String state) {
    if (city != null && state != null) {
      return city + ", " + state;
    } else {
      return null;
    }
  }

  /**
   * A present postal code decides the lookup and the city/state map is never consulted. For
   * example, 94104 with "1990 Lombard St" hits the address-line map, 94104 with an unknown line
   * falls back to the postal code map, and 12345 with Tampa, FL finds nothing.
   */
  protected Address _geocodeAddressBestMatch(Address addressData) throws RemoteException {
    String addressLine = addressData.getAddressLine1();
    String zip = addressData.getPostalCode();
    String city = addressData.getCity();
    State state = addressData.getState();
    String cityState = getCityState(city, state);

    Address correctedAddress = new Address(addressData.getBundle());
    InternalMethods.asAddressInternal(correctedAddress).markAsNotPersisting();

    PLLoggerCategory.GEODATA.debug("geocodeAddressBestMatch:" +
      addressData.getDisplayName());
    if (zip != null)
    {
      // The code 00000 makes the mock throw RemoteException to simulate a network failure.
      if (zip.equals("00000")) {
        PLLoggerCategory.GEODATA.debug("Simulating a network error");
        throw new RemoteException("We are simulating a network error.");
      }

      if (zip.equals("94104") && _addressMap.containsKey(addressLine))
      {
        PLLoggerCategory.GEODATA.debug("Found match on local san francisco address map");
        Address matchedAddress = _addressMap.get(addressLine);
        copyMatchedGeocode(correctedAddress, matchedAddress);
      }
      else if (_postalCodeMap.containsKey(zip))
      {
        PLLoggerCategory.GEODATA.debug("Found match on local postal code map");
        Address matchedAddress = _postalCodeMap.get(zip);
        copyMatchedGeocode(correctedAddress, matchedAddress);
      }
    }
    else if ((cityState != null) && _cityStateMap.containsKey(cityState))
    {
      // Reached only when the postal code is null.
      PLLoggerCategory.GEODATA.debug("Found match on local city/state map");
      Address matchedAddress = _cityStateMap.get(cityState);
      copyMatchedGeocode(correctedAddress, matchedAddress);
    }

    // When no map matched nothing was copied, and an address still reporting never geocoded gets
    // status failure.
    if (correctedAddress.isNeverGeocoded())
    {
      PLLoggerCategory.GEODATA.debug("Mark to be never geocoded");
      correctedAddress.setGeocodeStatus(GeocodeStatus.TC_FAILURE.get());
    }

    return correctedAddress;
  }

  /**
   * City, state and street line are not copied onto the corrected address.
   */
  private void copyMatchedGeocode(Address correctedAddress, Address matchedAddress) {
    correctedAddress.setPostalCode(matchedAddress.getPostalCode());
    correctedAddress.setSpatialPoint(matchedAddress.getSpatialPoint());
    correctedAddress.setGeocodeStatus(matchedAddress.getGeocodeStatus());
  }

  /**
   * Returns null if either address is null; otherwise the total distance is the straight-line
   * distance times 1.5, so 10 units becomes 15, with a fixed total time of 1800.
   */
  public DrivingDirections getDrivingDirections(Address refPoint, Address destPoint, UnitOfDistance unitOfDistance) throws java.rmi.RemoteException {
    if ((refPoint == null) || (destPoint == null)) {
      return null;
    }
    gw.api.contact.DrivingDirections dd = gw.api.contact.DrivingDirections.createPreparedDrivingDirections(refPoint, destPoint, unitOfDistance);

    // Everything is a straight line
    double dist = com.elnovio.pl.domain.geodata.util.GeodataUtils.convertDistanceFromMillimeters(unitOfDistance, refPoint.getDistanceFrom(destPoint));

    // pretend that driving is 50% longer than straight-line distance
    dist *= 1.5;

    // Make up the total distance
    dd.setTotalDistance(new BigDecimal(dist, MathContext.DECIMAL64));

    // Fixed fake travel time
    dd.setTotalTime(1800);

    // Only the route from 76107 to 75237 gets step elements and a map image; other routes carry
    // totals only.
    String zipSt = refPoint.getPostalCode();
    String zipFi = destPoint.getPostalCode();
    if (zipSt != null && zipFi != null && zipSt.equals("76107") && zipFi.equals("75237"))
    {
      dd.addNewElement("Start", 0.0, 0);
      // The middle step carries the whole distance and time, while start and finish carry zero.
      dd.addNewElement("Drive for a while", dd.getTotalDistance(), dd.getTotalTime());
      dd.addNewElement("Finish", 0.0, 0);
      dd.addNewMapURL("http://www.maps.example/c/i/h/map.gif");
    }

    return dd;
  }

  /**
   * This hook always returns null; directions come from getDrivingDirections above.
   */
  protected DrivingDirections _getDrivingDirections(Address address1, Address address2, UnitOfDistance ud) {
    return null;
  }
}
