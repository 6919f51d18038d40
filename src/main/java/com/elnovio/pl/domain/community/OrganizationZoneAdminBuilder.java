/*
 * Builds OrganizationZoneAdmin entities that record which zone, identified by country and code, an
 * organization administers. The zone type is not given by the caller; it is looked up in the zone
 * configuration for the country. The organization can be given as an entity or as a builder that
 * is resolved later.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Organization;
import entity.OrganizationZoneAdmin;
import entity.Zone;

import gw.api.databuilder.DataBuilder;

import typekey.Country;
import typekey.ZoneType;

public class OrganizationZoneAdminBuilder extends DataBuilder<OrganizationZoneAdmin, OrganizationZoneAdminBuilder>
{
  protected OrganizationZoneAdminBuilder() 
  {
    super(OrganizationZoneAdmin.TYPE.get());
  }

  public OrganizationZoneAdminBuilder with(Zone zone)
  {
    // A Zone is reduced to its country and code, so both with overloads produce the same entries.
    return with(zone.getCountry(), zone.getCode());
  }

  public OrganizationZoneAdminBuilder with(Country country, String code)
  {
    set(OrganizationZoneAdmin.COUNTRY_PROP.get(), country);
    set(OrganizationZoneAdmin.ZONETYPE_PROP.get(), getAdminZoneType(country));
    set(OrganizationZoneAdmin.ZONECODE_PROP.get(), code);
    return this;
  }

  public OrganizationZoneAdminBuilder onOrganization(Organization org)
  {
    set(OrganizationZoneAdmin.ORGANIZATION_PROP.get(), org);
    return this;
  }

  /**
   * Taking a builder lets the organization be created when this entry is built rather than
   * beforehand.
   */
  public OrganizationZoneAdminBuilder onOrganization(OrganizationBuilderBase orgBuilder)
  {
    set(OrganizationZoneAdmin.ORGANIZATION_PROP.get(), orgBuilder);
    return this;
  }

  private ZoneType getAdminZoneType(Country country)
  {
    CountryZonesDefinition defn = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    if (defn == null)
    {
      return null;
    }
    return defn.getOrgZoneType();
  }

}
