// Stand-in for the platform's generated entity OrganizationZoneAdmin (a zone an organization administers).
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Declares four property handles with one getter each and no setters.
 */
public interface OrganizationZoneAdmin extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("OrganizationZoneAdmin");
  StandInEntityType.Prop COUNTRY_PROP = new StandInEntityType.Prop("OrganizationZoneAdmin", "Country");
  StandInEntityType.Prop ORGANIZATION_PROP = new StandInEntityType.Prop("OrganizationZoneAdmin", "Organization");
  StandInEntityType.Prop ZONECODE_PROP = new StandInEntityType.Prop("OrganizationZoneAdmin", "ZoneCode");
  StandInEntityType.Prop ZONETYPE_PROP = new StandInEntityType.Prop("OrganizationZoneAdmin", "ZoneType");

  typekey.Country getCountry();

  Organization getOrganization();

  String getZoneCode();

  typekey.ZoneType getZoneType();
}
