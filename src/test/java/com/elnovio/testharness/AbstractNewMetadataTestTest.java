package com.elnovio.testharness;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.testharness.datagen.DefaultData;
import com.elnovio.testharness.mock.EntitySourceMock;

import entity.Group;
import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * A test class on AbstractNewMetadataTest runs under JUnit on the in-memory mocks: entities committed in a bundle
 * go through the mock transaction manager and bundle writer into EntitySourceMock, a query with a filter finds them
 * again through QueryExecuterMock and the filter evaluators, and the default data comes from the metadata.
 */
public class AbstractNewMetadataTestTest {
  @Test
  public void storesTwoBeansAndFindsThemByAFilter() {
    Result result = JUnitCore.runClasses(MockFixture.class);

    assertEquals(result.getFailures().toString(), 0, result.getFailureCount());
    // Both fixture methods ran.
    assertEquals(2, result.getRunCount());
  }

  public static class MockFixture extends AbstractNewMetadataTest {
    public MockFixture(String name) {
      super(name);
    }

    /**
     * Commits two groups, finds one by a name filter, renames the other in a second bundle and
     * clears the stored messages.
     */
    public void testStoreAndQuery() throws Exception {
      Bundle bundle = getBundle();
      Group alpha = (Group) bundle.newBeanInstance(Group.TYPE.get());
      alpha.setFieldValue(Group.NAME_PROP.get(), "alpha");
      Group beta = (Group) bundle.newBeanInstance(Group.TYPE.get());
      beta.setFieldValue(Group.NAME_PROP.get(), "beta");
      // A new bean has a temporary ID until its bundle commits, and a permanent one afterwards.
      assertTrue(beta.getID().isTemporary());

      bundle.commit();

      assertFalse(beta.getID().isTemporary());
      assertEquals("alpha", ((Group) loadBean(alpha.getID())).getName());
      QueryImpl<Group> query = new QueryImpl<Group>(Group.TYPE.get());
      // Only beta has this name, so exactly one group is expected.
      query.getPrimaryTableObject().getRestriction().compareEquals(Group.NAME_PROP.get(), "beta", false);
      IQueryBeanResult<Group> found = query.getProcessor();
      List<Group> groups = toList(found);
      assertEquals(1, groups.size());
      assertEquals(beta.getID(), groups.get(0).getID());
      assertEquals("beta", groups.get(0).getName());
      // Both stored groups and the default root group of the metadata default data
      assertEquals(3, toList(new QueryImpl<Group>(Group.TYPE.get()).getProcessor()).size());

      // A stored group changed in another bundle is found by its new name, and no longer by its old one
      Bundle other = new EntityBundleImpl();
      // The stored alpha is loaded into a second bundle, so the rename is committed apart from the
      // first bundle.
      Group changed = (Group) other.loadBean(alpha.getID());
      changed.setFieldValue(Group.NAME_PROP.get(), "gamma");
      other.commit();
      QueryImpl<Group> inList = new QueryImpl<Group>(Group.TYPE.get());
      // After the rename only "gamma" matches, so the one result must carry alpha's ID.
      inList.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Group.NAME_PROP.get(), new Object[]{"alpha", "gamma"});
      List<Group> renamed = toList(inList.getProcessor());
      assertEquals(1, renamed.size());
      assertEquals(alpha.getID(), renamed.get(0).getID());

      // clearMessages deletes the stored messages of its destination
      Bundle messages = new EntityBundleImpl();
      ((KeyableBean) messages.newBeanInstance(entity.Message.TYPE.get())).setFieldValue(entity.Message.DESTINATIONID_PROP.get(), 7);
      messages.commit();
      // 7 is the destination set on the message above. Afterwards no Message beans are left.
      MessagingTestUtil.clearMessages(7);
      assertEquals(0, toList(new QueryImpl<KeyableBean>(entity.Message.TYPE.get()).getProcessor()).size());
    }

    public void testDefaultDataIsInTheMockStore() {
      Group root = DefaultData.instance().getDefaultRootGroup();
      assertEquals(DefaultData.DEFAULT_ROOT_GROUP_NAME, root.getName());
      // The root group is stored in the entity source as well as held by DefaultData.
      KeyableBean stored = DatabaseDependencies.getEntitySource().loadBean(root.getID());
      assertEquals(DefaultData.DEFAULT_ROOT_GROUP_NAME, ((Group) stored).getName());
      assertTrue(DatabaseDependencies.getEntitySource() instanceof EntitySourceMock);
      // the root group, whose zone GenSimpleGroup gives the groups it makes, is in the default security zone
      assertEquals(DefaultData.DEFAULT_SECURITY_ZONE_NAME, root.getSecurityZone().getName());
    }
  }
}
