/*
 * Base for fluent test-data builders of Organization entities, with B as the concrete builder type
 * returned by each setter. Names default to a shared sequence. A populator copies the
 * organization's final name to its root group and points that group back at the organization.
 * Admin zones are added as child builders, one per call.
 */
package com.elnovio.pl.domain.community;

import entity.Organization;
import entity.Zone;

import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.SequentialStringGenerator;
import gw.api.databuilder.populator.BeanPopulator;
import gw.entity.IColumnPropertyInfo;

import typekey.BusinessType;
import typekey.Country;

public abstract class OrganizationBuilderBase<T extends Organization, B extends OrganizationBuilderBase<T, B>> extends DataBuilder<T, B>
{
  public static final String ORG_NAME_PREFIX = "Org";
  /**
   * Static, so one name sequence is shared across all organization builders.
   */
  private static final SequentialStringGenerator NAME_GENERATOR = new SequentialStringGenerator(ORG_NAME_PREFIX);

  public OrganizationBuilderBase()
  {
    super(Organization.TYPE.get());

    set(Organization.NAME_PROP.get(), NAME_GENERATOR);

    addPopulator(new BeanPopulator<Organization>() {
      @Override
      public void execute(Organization bean)
      {
        // Assumes the built organization already has a root group; the root group takes the final
        // name, including one set by withName.
        bean.getRootGroup().setName(bean.getName());
        bean.getRootGroup().setOrganization(bean);
      }
    });
  }

  public B asCarrier()
  {
    set(Organization.CARRIER_PROP.get(), true);
    return (B)this;
  }

  public B asMasterAdmin()
  {
    set(Organization.MASTERADMIN_PROP.get(), true);
    return (B)this;
  }
  
  public B withName(String name)
  {
    set(Organization.NAME_PROP.get(), name);
    return (B)this;
  }

  public B withNameKanji(String nameKanji)
  {
    // NameKanji is resolved by name at run time and ignored when Organization has no such column.
    IColumnPropertyInfo nameKanjiField = (IColumnPropertyInfo)Organization.TYPE.get().getTypeInfo_Entity().getProperty("NameKanji");
    if( null != nameKanjiField )
      set(nameKanjiField, nameKanji);
    
    return (B)this;
  }

  public B withType(BusinessType businessType)
  {
    set(Organization.TYPE_PROP.get(), businessType);
    return (B)this;
  }

  public B withAdminZone(Zone zone)
  {
    // Each call appends one more zone-admin entry; the zone type comes from the country's zone
    // configuration.
    OrganizationZoneAdminBuilder oza = new OrganizationZoneAdminBuilder().with(zone);
    addArrayElement(Organization.ZONESTOADMIN_PROP.get(), oza);
    return (B)this;

  }
  public B withAdminZone(Country country, String code)
  {
    OrganizationZoneAdminBuilder oza = new OrganizationZoneAdminBuilder().with(country, code);
    addArrayElement(Organization.ZONESTOADMIN_PROP.get(), oza);
    return (B)this;
  }

}
