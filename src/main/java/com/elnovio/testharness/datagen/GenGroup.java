/*
 * Creates test groups with fields filled by TestEntityPopulator, then places them under the
 * current default root group and in its organization. A null zone means the default security zone
 * is used. The results depend on DefaultData's current selection.
 */
package com.elnovio.testharness.datagen;

import entity.Group;
import entity.SecurityZone;

import gw.pl.persistence.core.Bundle;

import typekey.GroupType;

public class GenGroup extends AbstractDataGen {
  public static GroupType getGeneralGroupType() {
    return getGroupType("general");
  }

  public static GroupType getSalvageGroupType() {
    return getGroupType("salvage");
  }

  public static GroupType getGroupType(String code) {
    return GroupType.getTypeKey(code);
  }

  public static Group newGroup(Bundle bundle) {
    return newGroup(null, bundle);
  }

  public static Group newGroup(SecurityZone zone, Bundle bundle) {
    TestEntityPopulator populator = new TestEntityPopulator();
    Group group = (Group) populator.newBeanInstance(bundle, Group.TYPE.get());

    Group rootGroup = DefaultData.instance().getDefaultRootGroup();

    // These set calls come after population, so the parent and organization always come from the
    // root group.
    group.setParent(rootGroup);
    group.setOrganization(rootGroup.getOrganization());

    if (zone == null) {
      group.setSecurityZone(DefaultData.instance().getDefaultSecurityZone());
    } else {
      group.setSecurityZone(zone);
    }

    return group;
  }


}
