// Stand-in for the platform's generated entity class Address: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.api.database.spatial.SpatialPoint;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Date;
import java.util.function.Supplier;

import typekey.AddressType;
import typekey.Country;
import typekey.GeocodeStatus;
import typekey.State;

public class Address extends EntityBase implements com.elnovio.pl.system.internal.InternalMethods.AddressInternal {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Address");
  public static final StandInEntityType.Prop ADDRESSLINE1_PROP = new StandInEntityType.Prop("Address", "AddressLine1");
  public static final StandInEntityType.Prop ADDRESSLINE2_PROP = new StandInEntityType.Prop("Address", "AddressLine2");
  public static final StandInEntityType.Prop ADDRESSLINE3_PROP = new StandInEntityType.Prop("Address", "AddressLine3");
  public static final StandInEntityType.Prop CITY_PROP = new StandInEntityType.Prop("Address", "City");
  public static final StandInEntityType.Prop COUNTY_PROP = new StandInEntityType.Prop("Address", "County");
  public static final StandInEntityType.Prop STATE_PROP = new StandInEntityType.Prop("Address", "State");
  public static final StandInEntityType.Prop POSTALCODE_PROP = new StandInEntityType.Prop("Address", "PostalCode");
  public static final StandInEntityType.Prop COUNTRY_PROP = new StandInEntityType.Prop("Address", "Country");
  public static final StandInEntityType.Prop ADDRESSTYPE_PROP = new StandInEntityType.Prop("Address", "AddressType");
  public static final StandInEntityType.Prop DESCRIPTION_PROP = new StandInEntityType.Prop("Address", "Description");
  public static final StandInEntityType.Prop GEOCODESTATUS_PROP = new StandInEntityType.Prop("Address", "GeocodeStatus");
  public static final StandInEntityType.Prop BATCHGEOCODE_PROP = new StandInEntityType.Prop("Address", "BatchGeocode");
  public static final StandInEntityType.Prop SPATIALPOINT_PROP = new StandInEntityType.Prop("Address", "SpatialPoint");
  public static final StandInEntityType.Prop VALIDUNTIL_PROP = new StandInEntityType.Prop("Address", "ValidUntil");

  public Address(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected Address(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getAddressLine1() {
    return (String) get("AddressLine1");
  }

  public void setAddressLine1(String value) {
    set("AddressLine1", value);
  }

  public String getAddressLine2() {
    return (String) get("AddressLine2");
  }

  public void setAddressLine2(String value) {
    set("AddressLine2", value);
  }

  public String getAddressLine3() {
    return (String) get("AddressLine3");
  }

  public void setAddressLine3(String value) {
    set("AddressLine3", value);
  }

  public String getCity() {
    return (String) get("City");
  }

  public void setCity(String value) {
    set("City", value);
  }

  public String getCounty() {
    return (String) get("County");
  }

  public void setCounty(String value) {
    set("County", value);
  }

  public State getState() {
    return (State) get("State");
  }

  public void setState(State value) {
    set("State", value);
  }

  public String getPostalCode() {
    return (String) get("PostalCode");
  }

  public void setPostalCode(String value) {
    set("PostalCode", value);
  }

  public Country getCountry() {
    return (Country) get("Country");
  }

  public void setCountry(Country value) {
    set("Country", value);
  }

  public AddressType getAddressType() {
    return (AddressType) get("AddressType");
  }

  public void setAddressType(AddressType value) {
    set("AddressType", value);
  }

  public String getDescription() {
    return (String) get("Description");
  }

  public void setDescription(String value) {
    set("Description", value);
  }

  public GeocodeStatus getGeocodeStatus() {
    return (GeocodeStatus) get("GeocodeStatus");
  }

  public void setGeocodeStatus(GeocodeStatus value) {
    set("GeocodeStatus", value);
  }

  public Boolean getBatchGeocode() {
    return (Boolean) get("BatchGeocode");
  }

  public void setBatchGeocode(Boolean value) {
    set("BatchGeocode", value);
  }

  public SpatialPoint getSpatialPoint() {
    return (SpatialPoint) get("SpatialPoint");
  }

  public void setSpatialPoint(SpatialPoint value) {
    set("SpatialPoint", value);
  }

  public Date getValidUntil() {
    return (Date) get("ValidUntil");
  }

  public void setValidUntil(Date value) {
    set("ValidUntil", value);
  }

  /** Geocodes the address through the geocode plugin; the stand-in has no plugin, so the address is marked as not geocoded. */
  public void geocodeSynchronously() {
    setGeocodeStatus(typekey.GeocodeStatus.TC_NONE);
  }

  /** The address in one line: its address lines, city, state and postal code that are set. */
  public String getDisplayName() {
    StringBuilder name = new StringBuilder();
    for (Object part : new Object[]{getAddressLine1(), getAddressLine2(), getAddressLine3(), getCity(), getState(), getPostalCode()}) {
      if (part != null) {
        name.append(name.length() == 0 ? "" : ", ").append(part);
      }
    }
    return name.toString();
  }

  /** Whether no geocoding of the address was tried. */
  public boolean isNeverGeocoded() {
    return getGeocodeStatus() == null || GeocodeStatus.TC_NONE.equals(getGeocodeStatus());
  }

  /** The great-circle distance to the other address in millimetres; both must be geocoded. */
  public double getDistanceFrom(Address other) {
    if (getSpatialPoint() == null || other.getSpatialPoint() == null) {
      throw new IllegalStateException("Both addresses need a spatial point: " + getDisplayName() + " / " + other.getDisplayName());
    }
    return com.elnovio.pl.domain.geodata.util.GeodataUtils.getDistanceInMillimeters(getSpatialPoint(), other.getSpatialPoint());
  }

  /** The address is left out of its bundle's commit. */
  public void markAsNotPersisting() {
    ((com.elnovio.pl.system.bundle.EntityBundleImpl) getBundle()).removeFromToBeInsertedList(getID());
  }
}
