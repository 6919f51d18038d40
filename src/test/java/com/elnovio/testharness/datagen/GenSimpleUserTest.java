package com.elnovio.testharness.datagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.testharness.MDCommonDependencies;
import com.elnovio.testharness.mock.KeyGeneratorMock;
import com.elnovio.testharness.mock.QueryExecuterMock;
import com.elnovio.testharness.mock.SystemClockMock;
import com.elnovio.testharness.mock.TestBundleWriterTransactionManager;
import com.elnovio.testharness.mock.filter.ValidationTriggerGraphMock;

import entity.Group;
import entity.Role;
import entity.User;

import gw.api.databuilder.SecurityZoneBuilder;
import gw.pl.persistence.core.Bundle;

import org.junit.Test;

public class GenSimpleUserTest {
  @Test
  public void genSimpleUserInGroup() {
    System.setProperty("server.running.tests", "true");
    MDCommonDependencies.init();
    DatabaseDependencies.setEntitySource(PLDependencies.getCommonDependencies().getEntitySource());
    SystemClockMock.init();
    TestBundleWriterTransactionManager.init();
    DatabaseDependencies.setKeyGenerator(new KeyGeneratorMock());
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphMock());
    QueryExecuterMock.init();
    QueryHelperImpl.init();

    Bundle defaults = new EntityBundleImpl();
    Group root = (Group) new TestEntityPopulator().newBeanInstance(defaults, Group.TYPE.get());
    root.setName(DefaultData.DEFAULT_ROOT_GROUP_NAME);
    root.setSecurityZone(new SecurityZoneBuilder().withName(DefaultData.DEFAULT_SECURITY_ZONE_NAME).create(defaults));
    defaults.commit();
    Bundle bundle = new EntityBundleImpl();
    Group group = GenSimpleGroup.genSimpleGroup(bundle);
    User user = GenSimpleUser.genSimpleUser(group, new Role[0], bundle);
    bundle.commit();
    User found = (User) new EntityBundleImpl().loadBean(user.getID());
    System.out.println(found.getCredential().getUserName() + " " + found.getContact().getLastName() + " " + found.getGroupUsers()[0].getGroup().getName()
      + " parent " + found.getGroupUsers()[0].getGroup().getParent().getName());
  }
}
