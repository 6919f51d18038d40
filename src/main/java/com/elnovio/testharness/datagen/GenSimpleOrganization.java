/*
 * Creates an Organization in the given bundle with its fields filled by TestEntityPopulator.
 */
package com.elnovio.testharness.datagen;

import entity.Organization;

import gw.pl.persistence.core.Bundle;

public class GenSimpleOrganization {
  public static Organization genSimpleOrg(Bundle bundle) {
    TestEntityPopulator tep = new TestEntityPopulator();
    return (Organization) tep.newBeanInstance(bundle, Organization.TYPE.get());

  }

}
