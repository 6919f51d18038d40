/*
 * Builds entities with builders over an in-memory persistence layer and checks what was stored.
 * Each test starts from setUp, which wires the mock entity source, clock, transaction manager, key
 * generator, validation and query support, then resets the default bundle. The tests then reload
 * committed entities through a new EntityBundleImpl, so they read the store and not the built
 * objects. Other tests make a transaction fail over its own bundle, check a reference in an
 * archived XML graph, and install a zone configuration before building an organization.
 */
package gw.api.databuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnovio.pl.domain.community.GroupBuilderBase;
import com.elnovio.pl.domain.community.OrganizationBuilderBase;
import com.elnovio.pl.domain.community.UserBuilderBase;
import com.elnovio.pl.domain.community.impl.SecurityZoneFinderImpl;
import com.elnovio.pl.domain.contact.AddressBuilderBase;
import com.elnovio.pl.domain.geodata.zone.config.MutableZoneConfigurationImpl;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.testharness.MDCommonDependencies;
import com.elnovio.testharness.assertion.ArchivedEntityInXMLAssert;
import com.elnovio.testharness.mock.EntitySourceMock;
import com.elnovio.testharness.mock.KeyGeneratorMock;
import com.elnovio.testharness.mock.QueryExecuterMock;
import com.elnovio.testharness.mock.SystemClockMock;
import com.elnovio.testharness.mock.TestBundleWriterTransactionManager;
import com.elnovio.testharness.mock.filter.ValidationTriggerGraphMock;

import entity.Address;
import entity.Group;
import entity.GroupUser;
import entity.Organization;
import entity.OrganizationZoneAdmin;
import entity.SecurityZone;
import entity.User;

import gw.xml.XMLNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import gw.api.geodata.zone.ZoneBuilder;
import gw.api.geodata.zone.ZoneConfigBuilder;

import typekey.Country;
import typekey.GroupType;
import typekey.ZoneType;

/**
 * A builder chain (a user in a group, with a contact at an address) creates its entities in the default bundle and
 * commits them through the in-memory transaction layer; the entities are then found again through the mocks.
 */
public class DataBuilderChainTest {
  /**
   * Each nested builder binds a generic base to its concrete entity type and builder type, so the
   * chained with-methods return this builder.
   */
  static class UserBuilder extends UserBuilderBase<User, UserBuilder> {
  }

  static class GroupBuilder extends GroupBuilderBase<Group, GroupBuilder> {
    /**
     * Groups built here get TC_GENERAL unless a test sets another type.
     */
    protected GroupType getDefaultGroupType() {
      return GroupType.TC_GENERAL;
    }
  }

  static class OrganizationBuilder extends OrganizationBuilderBase<Organization, OrganizationBuilder> {
  }

  static class AddressBuilder extends AddressBuilderBase<Address, AddressBuilder> {
  }

  /**
   * MDCommonDependencies.init must come first, because the next line reads its entity source; that
   * same source is later cast to EntitySourceMock. Resetting the default bundle last keeps
   * builders of one test from adding to the bundle of another.
   */
  @Before
  public void setUpMockPersistence() {
    MDCommonDependencies.init();
    DatabaseDependencies.setEntitySource(PLDependencies.getCommonDependencies().getEntitySource());
    SystemClockMock.init();
    TestBundleWriterTransactionManager.init();
    DatabaseDependencies.setKeyGenerator(new KeyGeneratorMock());
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphMock());
    QueryExecuterMock.init();
    QueryHelperImpl.init();
    SecurityZoneFinderImpl.init();
    DataBuilder.resetDefaultBundle();
  }

  @Test
  public void userInGroupWithAddressIsCommittedAndFoundAgain() {
    // No zone is given to the group below, yet the test expects the group to end up with this
    // zone.
    SecurityZone zone = new SecurityZoneBuilder().withName("Default Security Zone").createAndCommit();
    Group group = new GroupBuilder().withName("Claims East").createAndCommit();
    User user = new UserBuilder()
        .withGroup(group)
        .withContact(new UserContactBuilder().withName("Ann", "Lee")
            .withPrimaryAddress(new AddressBuilder().withAddressLine1("1 Main St").withCity("Springfield").withCalifornia()))
        .withCredential("alee")
        .createAndCommit();
    // An id that is still temporary would mean the commit never assigned a stored key.
    assertTrue(!user.getID().isTemporary());

    EntitySourceMock store = (EntitySourceMock) PLDependencies.getCommonDependencies().getEntitySource();
    // Exactly one User is expected in the store.
    assertEquals(1, store.getAllBeansByType(User.TYPE.get()).size());
    // A new bundle returns another instance, so the checks below read values back from the store.
    User found = (User) new EntityBundleImpl().loadBean(user.getID());
    assertNotSame(user, found);
    assertEquals("alee", found.getCredential().getUserName());
    assertEquals("Ann", found.getContact().getFirstName());
    Address address = found.getContact().getPrimaryAddress();
    assertEquals("Springfield", address.getCity());
    assertEquals("CA", address.getState().getCode());
    GroupUser[] memberships = found.getGroupUsers();
    assertEquals(1, memberships.length);
    assertEquals("Claims East", memberships[0].getGroup().getName());
    assertEquals(Boolean.TRUE, memberships[0].isMember());
    assertEquals(zone, memberships[0].getGroup().getSecurityZone());
    // No password is set on the builder, yet the stored credential must have one.
    assertNotNull(found.getCredential().getPassword());
  }

  /** A transaction whose work fails is rolled back: the changes in the bundle it works in are dropped. */
  @Test
  public void failingTransactionRollsBackItsBundle() {
    // The group is created in this bundle and not committed, so the bundle holds modified beans
    // when the transaction starts.
    EntityBundleImpl bundle = new EntityBundleImpl();
    new GroupBuilder().withName("Claims West").create(bundle);
    try {
      // Overriding getBundle makes the transaction work in the test's bundle, so the failure must
      // roll back that bundle's changes.
      ServerDependencies.getTransactionManager().execute(new Transaction(() -> {
        throw new IllegalStateException("work fails");
      }) {
        @Override
        public EntityBundleImpl getBundle() {
          return bundle;
        }
      });
      fail("the failing work must fail the transaction");
    } catch (TransactionException | RuntimeException expected) {
      // The modified beans are printed as the message if any remain after the rollback.
      assertTrue(bundle.getModifiedBeans().toString(), !bundle.hasModifiedBeans());
    }
  }

  /** An archived entity's reference must point at the node of the given entity: its type and public id. */
  @Test
  public void archivedReferenceMustPointAtTheGivenEntity() {
    Group claims = new GroupBuilder().withName("Claims").withPublicId("g:1").create();
    Group sales = new GroupBuilder().withName("Sales").withPublicId("g:2").create();
    // The GroupUser's Group attribute holds 1, the id of the Group node whose public id is g:1,
    // the public id given to claims.
    String xml = "<graph><Group id='1' public-id='g:1'/><GroupUser id='2' Group='1'/></graph>";
    XMLNode graph = XMLNode.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    // Child 1 is the GroupUser node; the whole graph is passed along so the reference can be
    // looked up among its nodes.
    ArchivedEntityInXMLAssert groupUser = new ArchivedEntityInXMLAssert(graph.getChildren().get(1), graph);
    groupUser.hasEntityReference("Group", claims);
    try {
      groupUser.hasEntityReference("Group", sales);
      fail("a reference to another entity must fail");
    } catch (AssertionError expected) {
      assertTrue(expected.getMessage(), expected.getMessage().startsWith("reference Group expected to point to <g:2> but was <g:1>"));
    }
  }

  @Test
  public void organizationGetsItsRootGroupAndAdminZoneOfTheCountrysOrgZoneType() {
    MutableZoneConfigurationImpl zones = new MutableZoneConfigurationImpl();
    // Country US gets one zone level, state, marked as an org zone.
    zones.setConfig(new ZoneConfigBuilder().withZone(Country.TC_US, new ZoneBuilder().withCode("state").withOrgZone(true)).build());
    PLDependencies.setZoneConfiguration(zones);
    // The admin zone is given only by country and code; the zone type checked below comes from the
    // configuration set above.
    Organization org = new OrganizationBuilder().withName("Acme").withAdminZone(Country.TC_US, "CA").createAndCommit();

    Organization found = (Organization) new EntityBundleImpl().loadBean(org.getID());
    // The root group takes the organization's name and points back to it.
    assertEquals("Acme", found.getRootGroup().getName());
    assertEquals(found, found.getRootGroup().getOrganization());
    OrganizationZoneAdmin[] adminZones = found.getZonesToAdmin();
    assertEquals(1, adminZones.length);
    assertEquals("CA", adminZones[0].getZoneCode());
    assertEquals(ZoneType.TC_STATE, adminZones[0].getZoneType());
  }
}
