/*
 * Builds OfficialID beans from an ID value, an ID type and a jurisdiction.
 */
package gw.api.databuilder;

import entity.OfficialID;

import typekey.Jurisdiction;
import typekey.OfficialIDType;

public class OfficialIDBuilder extends DataBuilder<OfficialID, OfficialIDBuilder> {
  public OfficialIDBuilder() {
    super(OfficialID.TYPE.get());
  }

  public OfficialIDBuilder withValue(String value) {
    set(OfficialID.OFFICIALIDVALUE_PROP.get(), value);
    return this;
  }

  /**
   * asSSN, asFEIN and withType all write OfficialIDType, so whichever of them is called last
   * decides the type.
   */
  public OfficialIDBuilder asSSN() {
    set(OfficialID.OFFICIALIDTYPE_PROP.get(), OfficialIDType.TC_SSN.get());
    return this;
  }

  public OfficialIDBuilder asFEIN() {
    set(OfficialID.OFFICIALIDTYPE_PROP.get(), OfficialIDType.TC_FEIN.get());
    return this;
  }

  public OfficialIDBuilder withType(OfficialIDType type) {
    set(OfficialID.OFFICIALIDTYPE_PROP.get(), type);
    return this;
  }

  /**
   * The jurisdiction is stored in the State property.
   */
  public OfficialIDBuilder withState(Jurisdiction state) {
    set(OfficialID.STATE_PROP.get(), state);
    return this;
  }
}
