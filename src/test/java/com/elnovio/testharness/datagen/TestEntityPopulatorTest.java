/*
 * Checks TestEntityPopulator and the data selectors under a DataGenContext that runWith makes
 * active for one block. One test fills a new Person and checks each plain column against its data
 * type. Another shows that a field selector overrides the phone data type selector and that
 * noMoreSelectors closes the context for registration. A proxied euro column tests the default
 * selector's money values, and the last test wires the mock store by hand before generating a user
 * in a group.
 */
package com.elnovio.testharness.datagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.MDCommonDependencies;
import com.elnovio.testharness.mock.KeyGeneratorMock;
import com.elnovio.testharness.mock.QueryExecuterMock;
import com.elnovio.testharness.mock.SystemClockMock;
import com.elnovio.testharness.mock.TestBundleWriterTransactionManager;
import com.elnovio.testharness.mock.filter.ValidationTriggerGraphMock;

import entity.Group;
import entity.GroupUser;
import entity.Person;
import entity.Role;
import entity.SecurityZone;
import entity.User;

import gw.api.databuilder.SecurityZoneBuilder;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import typekey.Currency;
import typekey.GroupType;
import typekey.PhoneCountryCode;

/**
 * TestEntityPopulator fills each column of a new entity with a value of the column's data type, taken from the active
 * DataGenContext: phone columns from the patterned selector that AbstractDataGen registers for the phone data type,
 * the other columns from the default selector. The Gen* classes build on it.
 */
public class TestEntityPopulatorTest {
  /**
   * Format of a generated phone: a 6 followed by two digits, then three and four digits split by
   * dashes, then " x" and a four-digit extension.
   */
  private static final String PHONE = "6\\d\\d-\\d\\d\\d-\\d\\d\\d\\d x\\d\\d\\d\\d";

  @Test
  public void fillsEveryColumnOfANewPersonByItsDataType() {
    DataGenContext context = new DataGenContext();
    AbstractDataGen.addPhoneDataTypeSelector(context);
    // Selectors are registered first and the context is then closed, before any bean is populated
    // with it.
    context.noMoreSelectors();
    final List<Bean> created = new ArrayList<Bean>();
    // The bean is collected through a list because the lambda cannot assign a local variable.
    DataGenContext.runWith(context, () -> created.add(new TestEntityPopulator().newBeanInstance(new EntityBundleImpl(), Person.TYPE.get())));
    Person person = (Person) created.get(0);

    int columns = 0;
    for (Iterator<IEntityPropInfoInternal> it = InternalMethods.asIEntityTypeInternal(Person.TYPE.get()).getDMFileProperties(); it.hasNext(); ) {
      IEntityPropInfoInternal property = it.next();
      Object value = person.getFieldValue(property);
      // Editable or retireable fields are skipped, not checked.
      if (property.isEditableOrRetireableField()) {
        continue;
      }
      // Links and arrays stay empty, as null or as a zero-length array.
      if (property.isLink() || property.isArray()) {
        assertTrue(property.getName(), value == null || ((Object[]) value).length == 0);
        continue;
      }
      columns++;
      assertNotNull(property.getName(), value);
      if (property.isTypekey()) {
        // A typekey value has to be one of the keys of the column's type list.
        assertTrue(property.getName(), ((ITypekeyPropInfoInternal) property).getTypeList().getTypeKeys().contains(value));
      } else if (value instanceof String) {
        // A string has to fit the column's constrained length, as worked out for this person and
        // property.
        assertTrue(property.getName() + ": " + value,
            ((String) value).length() <= DataTypes.get(property).asConstrainedDataType().getLength(person, property));
      }
    }
    // More than 30 columns have to be checked, so that the loop cannot pass on almost nothing.
    assertTrue(columns > 30);
    assertTrue(person.getWorkPhone(), person.getWorkPhone().matches(PHONE));
    assertTrue(person.getCellPhone(), person.getCellPhone().matches(PHONE));
    assertTrue(person.getFirstName(), person.getFirstName().matches("[A-Z]+\\d*"));
    assertNull(person.getPrimaryAddress());
    // GenAddress under the same context sets a state when given "OR".
    DataGenContext.runWith(context, () -> assertNotNull(GenAddress.newAddress("OR", null, null, new EntityBundleImpl()).getState()));
  }

  @Test
  public void aFieldSelectorWinsOverTheDataTypeSelectorAndNoMoreSelectorsClosesTheContext() {
    DataGenContext context = new DataGenContext();
    AbstractDataGen.addPhoneDataTypeSelector(context);
    context.setDataSelectorForField(Person.TYPE.get(), "WorkPhone", new SimpleSelector("650-555-0100"));
    try {
      // A field that Person does not have is rejected when the selector is registered.
      context.setDataSelectorForField(Person.TYPE.get(), "ShoeSize", new SimpleSelector(null));
      fail("a selector was registered for a field Person does not have");
    } catch (IllegalArgumentException expected) {
    }
    context.noMoreSelectors();
    Person person = new Person(new EntityBundleImpl());
    DataGenContext.runWith(context, () -> new TestEntityPopulator().populateBean(person));
    assertEquals("650-555-0100", person.getWorkPhone());
    // HomePhone has no field selector, so it still gets the patterned phone.
    assertTrue(person.getHomePhone(), person.getHomePhone().matches(PHONE));
    try {
      context.setDataSelectorForField(Person.TYPE.get(), "HomePhone", new SimpleSelector(null));
      fail("a selector was registered after noMoreSelectors()");
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void theDefaultSelectorMakesAnAmountInTheColumnsCurrency() {
    // The proxy is a column and its own data type at once. getCurrency gives EUR, the feature type
    // is MonetaryAmount, asConstrainedDataType returns the proxy itself, default methods run their
    // own bodies, and anything else returns null.
    InvocationHandler euroColumn = (p, m, a) -> m.getName().equals("getCurrency") ? Currency.TC_EUR
        : m.getName().equals("getFeatureType") ? TypeSystem.get(MonetaryAmount.class)
        : m.getName().equals("asConstrainedDataType") ? p : m.isDefault() ? InvocationHandler.invokeDefault(p, m, a) : null;
    Object property = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IEntityPropInfoInternal.class, IDataType.class, IDataType.ConstrainedDataType.class}, euroColumn);
    // The default selector has to build the amount in the column's currency, even with no bean.
    assertEquals(Currency.TC_EUR, ((MonetaryAmount) new DefaultDataSelector().getValue(null, (IEntityPropertyInfo) property)).getCurrency());
  }

  @Test
  public void genSimpleUserJoinsAGeneratedUserToAGeneratedGroup() {
    // Wires the store in order. The entity source is taken from the common dependencies, so those
    // are set up first. Then come the clock, transactions, keys, validation graph and query
    // support, all before the first commit.
    System.setProperty("server.running.tests", "true");
    MDCommonDependencies.init();
    DatabaseDependencies.setEntitySource(PLDependencies.getCommonDependencies().getEntitySource());
    SystemClockMock.init();
    TestBundleWriterTransactionManager.init();
    DatabaseDependencies.setKeyGenerator(new KeyGeneratorMock());
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphMock());
    QueryExecuterMock.init();
    QueryHelperImpl.init();
    // Builds the default data by hand: the default security zone and a root group in it, committed
    // before the generators run.
    Bundle defaults = new EntityBundleImpl();
    SecurityZone zone = new SecurityZoneBuilder().withName(DefaultData.DEFAULT_SECURITY_ZONE_NAME).create(defaults);
    Group root = (Group) new TestEntityPopulator().newBeanInstance(defaults, Group.TYPE.get());
    root.setName(DefaultData.DEFAULT_ROOT_GROUP_NAME);
    root.setSecurityZone(zone);
    defaults.commit();

    Bundle bundle = new EntityBundleImpl();
    // The group and the user are made in one bundle, and the user gets no roles.
    User user = GenSimpleUser.genSimpleUser(GenSimpleGroup.genSimpleGroup(bundle), new Role[0], bundle);
    bundle.commit();

    // A fresh bundle loads the user, so the values checked come from the store and not from the
    // bundle that made them.
    User found = (User) new EntityBundleImpl().loadBean(user.getID());
    assertEquals(Boolean.TRUE, found.getCredential().getActive());
    assertTrue(found.getCredential().getUserName().length() > 0);
    GroupUser membership = found.getGroupUsers()[0];
    assertEquals(Integer.valueOf(100), membership.getLoadFactor());
    // The generated group hangs under the hand-made root and shares its security zone.
    assertEquals(root, membership.getGroup().getParent());
    assertEquals(zone, membership.getGroup().getSecurityZone());
    assertEquals(GroupType.TC_GENERAL, membership.getGroup().getGroupType());
    assertEquals(PhoneCountryCode.TC_US, found.getContact().getWorkPhoneCountry());
  }
}
