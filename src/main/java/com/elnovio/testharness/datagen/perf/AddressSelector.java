/*
 * Supplies address fields for generated entities from a CSV resource. It uses the US file, or the
 * Japanese file when multibyte is configured, and maps each line to a case-insensitive field map
 * tagged with that file's country. For a bean, getValue picks one whole address per entity type
 * and stores it as the DataGenContext active item, so every property of that entity reads the same
 * address until the item is replaced. Typekey properties and the spatial point are converted from
 * their stored strings on the way out.
 */
package com.elnovio.testharness.datagen.perf;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.datagen.DataGenContext;
import com.elnovio.testharness.datagen.MultibyteConfig;

import gw.api.database.spatial.SpatialPoint;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.csv.CSVUtil;
import gw.util.CiHashMap;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;

public class AddressSelector extends ResourceFileSelector<Map<String, String>> {
  public static final String ADDRESS = "AddressLine1";
  public static final String CITY = "City";
  public static final String STATE = "State";
  public static final String POSTALCODE = "PostalCode";
  public static final String COUNTRY = "Country";
  public static final String COUNTY = "County";
  public static final String SPATIAL_POINT = "SpatialPoint";
  /**
   * The mixed case does not matter, because the map is a CiHashMap and getValue compares names
   * with equalsIgnoreCase.
   */
  public static final String GEOCODESTATUS = "Geocodestatus";

  public static class AddressFile {
    private final String _fileName;
    private final String _country;

    public AddressFile(String fileName, String country) {
      _fileName = fileName;
      _country = country;
    }

    public String getFileName() {
      return _fileName;
    }

    public String getCountry() {
      return _country;
    }
  }

  /**
   * Every address read from a file carries the country code paired with it here.
   */
  public static final AddressFile US_ADDRESS_FILE = new AddressFile("address.txt", "US");
  public static final AddressFile JAPANESE_ADDRESS_FILE = new AddressFile("address_multibyte.txt", "JP");


  public AddressSelector(int dbSize) {
    this(dbSize, 0, 1);
  }

  public AddressSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
    super(dbSize, loadHostNumber, numLoadHosts);
  }

  public AddressSelector(int dbSize, int loadHostNumber, int numLoadHosts, Random generator) {
    super(dbSize, loadHostNumber, numLoadHosts, generator);
  }

  public AddressSelector(int dbSize, Random generator) {
    this(dbSize, 0, 1,  generator);
  }

  protected AddressFile getAddressFile() {
    return (MultibyteConfig.isMultibyte() ? JAPANESE_ADDRESS_FILE : US_ADDRESS_FILE);
  }

  @Override
  protected List<Map<String, String>> loadData() {
    AddressFile addressFile = getAddressFile();
    // Lists.transform returns a lazy view, so each get parses the line again and builds a new map
    // instead of caching parsed addresses.
    return Lists.transform(loadListFromDefaultLocation(addressFile.getFileName()), new ToAddressMapInCountry(addressFile.getCountry()));
  }

  public Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    IEntityType type = bean.getIntrinsicType();
    DataGenContext dgc = DataGenContext.getActiveContext();
    // With assertions disabled, a missing context fails with a NullPointerException on the next
    // line instead.
    assert dgc != null;
    Object o = dgc.getActiveItem(type);
    // When there is no active item, or it is not a map, a newly picked address replaces it and
    // serves later properties of this entity type.
    if (o == null || !(o instanceof Map)) {
      o = getPerfValue();
      dgc.setActiveItem(type, o);
    }

    Map map = (Map) o;
    String propertyName = entityPropertyInfo.getName();
    o = map.get(propertyName);
    if (o == null) {
      // A null field is returned as is, for example County, or a spatial point written as the text
      // null.
      return o;
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(entityPropertyInfo).isTypekey()) {
      // convert this from a typekey code (string) to a typekey
      // done this way to avoid putting the typekey in the map... we want the code in the map
      if (propertyName.equalsIgnoreCase(STATE)) {
        // Codes stay as strings in the map and become typekeys only here. A typekey property with
        // any other name is returned as its raw string.
        o = State.getTypeKey((String) o);
      } else if (propertyName.equalsIgnoreCase(COUNTRY)) {
        o = Country.getTypeKey((String) o);
      } else if (propertyName.equalsIgnoreCase(GEOCODESTATUS)) {
        o = GeocodeStatus.getTypeKey((String) o);
      }
    } else if (propertyName.equalsIgnoreCase(SPATIAL_POINT)) {
      // The string is parsed anew on each call.
      o = SpatialPoint.parse((String) o);
    }
    return o;
  }

  private class ToAddressMapInCountry implements Function<String, Map<String, String>> {
    private final String _country;

    public ToAddressMapInCountry(String country) {
      _country = country;
    }

    @Override
    public Map<String, String> apply(@Nullable String line) {
      // Six is only the initial capacity, and eight entries are put.
      Map<String, String> map = new CiHashMap<String, String>(6);
      // A line must have at least six columns: address, city, state, postal code, geocode status
      // and spatial point. A shorter line throws ArrayIndexOutOfBoundsException.
      String[] values = CSVUtil.parseLine(line);
      String addressLine = values[0];
      String city = values[1];
      String state = values[2];
      String postalCode = values[3];
      String geocodestatus = values[4];
      String spatialPoint = replaceNull(values[5]);

      map.put(ADDRESS, addressLine);
      map.put(CITY, city);
      map.put(STATE, state);
      map.put(POSTALCODE, postalCode);
      map.put(COUNTRY, _country);
      // There is no county column, so County is always null.
      map.put(COUNTY, null);
      map.put(GEOCODESTATUS, geocodestatus);
      map.put(SPATIAL_POINT, spatialPoint);

      return map;
    }
  }

  private String replaceNull(String value) {
    // Only the spatial point column passes through here, turning the literal null, in any letter
    // case, into a real null.
    if (value != null && value.equalsIgnoreCase("null")) {
      return null;
    }
    return value;
  }

  @Override
  public double getPoolSizeFactor() {
    return 2.0;
  }

  public static BufferedReader getAddressReader() {
    // This repeats getAddressFile's choice but is static, so a subclass that overrides
    // getAddressFile does not affect it. The caller owns the reader and has to close it.
    InputStream is = getResourceFileStream(AddressSelector.class, MultibyteConfig.isMultibyte() ? JAPANESE_ADDRESS_FILE.getFileName() : US_ADDRESS_FILE.getFileName());
    return new BufferedReader(StreamUtil.getInputStreamReader(is));
  }
}
