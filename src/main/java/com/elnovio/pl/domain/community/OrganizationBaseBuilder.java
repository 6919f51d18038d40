/*
 * Abstract test-data builder for organizations. It gives each one a generated "Org" name and
 * registers a populator that mirrors the organization onto its root group. Fluent setters set
 * flags, the name and the business type, and can append zone-admin rows.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.tl.BusinessType;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.databuilder.DataBuilder;
import gw.api.databuilder.SequentialStringGenerator;
import gw.api.databuilder.populator.BeanPopulator;

public abstract class OrganizationBaseBuilder<T extends OrganizationBase, B extends OrganizationBaseBuilder<T, B>> extends DataBuilder<T, B> {

  public static final String ORG_NAME_PREFIX = "Org";

  private static final SequentialStringGenerator NAME_GENERATOR = new SequentialStringGenerator(ORG_NAME_PREFIX);

  public OrganizationBaseBuilder() {
    super(OrganizationBase.TYPE.get());
    set(OrganizationBase.NAME_PROP.get(), NAME_GENERATOR);
    // Runs on the built organization. It copies the final name, including a generated one, to the
    // root group and links the root group back to the organization. This needs getRootGroup to be
    // non-null by the time the populator runs.
    addPopulator(new BeanPopulator<OrganizationBase>(){
      @Override
      public void execute(OrganizationBase lBeanToPopulate) {
        lBeanToPopulate.getRootGroup().setName(lBeanToPopulate.getName());
        lBeanToPopulate.getRootGroup().setOrganization(lBeanToPopulate);
      }
    });
  }

  /**
   * Sets the carrier flag to true. This builder offers no way to set it to false.
   */
  public B asCarrier() {
    set(OrganizationBase.CARRIER_PROP.get(), Boolean.valueOf(true));
    return (B) this;
  }

  public B asMasterAdmin() {
    set(OrganizationBase.MASTERADMIN_PROP.get(), Boolean.valueOf(true));
    return (B) this;
  }

  public B withName(String name) {
    set(OrganizationBase.NAME_PROP.get(), name);
    return (B) this;
  }

  public B withType(BusinessType businessType) {
    set(OrganizationBase.TYPE_PROP.get(), businessType);
    return (B) this;
  }
  
  /**
   * Appends one zone-admin row per call, so several zones can be added by chaining.
   */
  public B withAdminZone(Zone zone) {
    OrganizationZoneAdminBuilder oza = new OrganizationZoneAdminBuilder().with(zone);

    addArrayElement(OrganizationBase.ZONESTOADMIN_PROP.get(), oza);
    return (B) this;
  }

  /**
   * Same as the zone overload, but the zone-admin builder is given a country and a code instead of
   * a Zone.
   */
  public B withAdminZone(Country country, String code) {
    OrganizationZoneAdminBuilder oza = new OrganizationZoneAdminBuilder().with(country, code);

    addArrayElement(OrganizationBase.ZONESTOADMIN_PROP.get(), oza);
    return (B) this;
  }

}
