/*
 * Creates test Group entities and queues for them. The overloads all end in the four-argument
 * genSimpleGroup, which fills a group with TestEntityPopulator and then sets its parent,
 * organization, security zone, group type and world visibility; a missing parent or zone falls
 * back to DefaultData's root group or default security zone. addQueueToGroup attaches a populated
 * AssignableQueue created in the group's own bundle.
 */
package com.elnovio.testharness.datagen;

import entity.AssignableQueue;
import entity.Group;
import entity.SecurityZone;

import gw.api.datagen.DatagenUtil;
import gw.pl.persistence.core.Bundle;

import typekey.GroupType;

public class GenSimpleGroup extends AbstractDataGen {

  /**
   * Built under the default root group first, so the group takes that root's organization and the
   * default zone; only afterwards is the parent cleared, leaving a parentless group that keeps
   * both.
   */
  public static Group genRootGroup(Bundle bundle) {
    Group root = genSimpleGroup((Group)null, bundle);
    root.setParent(null);

    return root;
  }

  public static Group genSimpleGroup(Bundle bundle) {
    return genSimpleGroup(DefaultData.instance().getDefaultRootGroup(), bundle);
  }

  public static Group genSimpleGroup(Group parent, Bundle bundle) {
    return genSimpleGroup(parent, false, bundle);
  }

  public static Group genSimpleGroup(Group parent, boolean worldVisible, Bundle bundle) {
    return genSimpleGroup(parent, null, worldVisible, bundle);
  }

  public static Group genSimpleGroup(SecurityZone zone, Bundle bundle) {
    return genSimpleGroup(null, zone, false, bundle);
  }

  public static Group genSimpleGroup(SecurityZone zone, boolean worldVisible, Bundle bundle) {
    return genSimpleGroup(null, zone, worldVisible, bundle);
  }

  public static Group genSimpleGroup(Group parent, SecurityZone zone, boolean worldVisible, Bundle bundle) {
    TestEntityPopulator tep = new TestEntityPopulator();
    Group group = (Group) tep.newBeanInstance(bundle, Group.TYPE.get());
    // The zone argument is only used when no parent is given; with a parent the group copies the
    // parent's zone and any zone passed in is ignored.
    if (parent == null) {
      parent = DefaultData.instance().getDefaultRootGroup();
      if (zone == null) {
        group.setSecurityZone(DefaultData.instance().getDefaultSecurityZone());
      }
      else {
        group.setSecurityZone(zone);
      }
    }
    else {
      group.setSecurityZone(parent.getSecurityZone());
    }

    group.setParent(parent);
    // The organization always comes from the parent, which is the default root group when none was
    // passed.
    group.setOrganization(parent.getOrganization());

    // Tries the codes autocomplex, homeofficeuw and general in that order, moving on whenever
    // getTypeKey returns null, and finally takes a random key from the GroupType list.
    group.setGroupType(GroupType.getTypeKey("autocomplex"));
    if (group.getGroupType() == null)  group.setGroupType(GroupType.getTypeKey("homeofficeuw"));
    if (group.getGroupType() == null)  group.setGroupType(GroupType.getTypeKey("general"));
    if (group.getGroupType() == null)  group.setGroupType((GroupType) DatagenUtil.getRandomFromTypeList(GroupType.class));

    group.setWorldVisible(worldVisible ? Boolean.TRUE : Boolean.FALSE);
  
    return group;
  }

  public static AssignableQueue addQueueToGroup(Group group) {
    return addQueueToGroup(group, "TestQueue", "Test Queue");
  }
  
  public static AssignableQueue addQueueToGroup(Group group, String name, String description) {
    TestEntityPopulator tep = new TestEntityPopulator();
    AssignableQueue queue = (AssignableQueue) tep.newBeanInstance(group.getBundle(), AssignableQueue.TYPE.get());
    queue.setName(name);
    queue.setSubGroupVisible(Boolean.TRUE);
    queue.setDescription(description);  
    group.addToAssignableQueues(queue);
    return queue;
  }
  
}
