/*
 * Tests how contacts link to each other, how their addresses are kept, and how tag types are
 * stored, without depending on a particular contact entity type. Concrete subclasses supply
 * factories for a person, a company, a contact-address row and a contact-contact link, plus the
 * step that removes a contact. Each test builds its own EntityBundleImpl, creates entities in it,
 * and then changes them through the InternalMethods accessors. It then checks the result in one of
 * four ways: the links seen from either end, the errors from validateRelationships, the status of
 * each entity in the bundle, or the primary and secondary address arrays. A few tests read
 * relationships through Gosu expressions bound to a symbol named "c".
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.UserMessage;

import entity.Address;
import entity.CommonContact;
import entity.CommonContactAddress;
import entity.CommonContactContact;
import entity.KeyableBean;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.pl.persistence.core.Bundle;
import gw.testharness.TestBase;
import gw.util.GosuTestUtil;

import typekey.ContactBidiRel;
import typekey.ContactRel;
import typekey.ContactTagType;

/**
 * Abstract base for the suite; a subclass must implement the five abstract hooks at the end before
 * any test can build entities.
 */
public abstract class CommonContactImplTest extends TestBase
{
  /**
   * Protected because only subclasses construct it; the test name is handed straight to TestBase.
   */
  protected CommonContactImplTest(String name)
  {
    super(name);
  }

  public void testGetContactsByRelationshipGetsMatchingTargetsWhenRelationshipIsForward()
  {
    // A fresh bundle per test keeps entities and their bundle statuses from leaking between tests.
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    // The guardian link is set from the contact's side; the employer link added next gives the
    // contact a second link, so the lookup below must filter by relationship rather than return
    // any link.
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    CommonContact employer = createCompany(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_EMPLOYER.get(), employer);
    // Only one GUARDIAN link exists, so element 0 of the result must be the guardian even though
    // the employer link is also present.
    assertEquals(guardian, InternalMethods.asCommonContactInternal(contact).getCommonContactsByRelationship(ContactBidiRel.TC_GUARDIAN.get())[0]);
  }

  public void testGetContactsByRelationshipGetsMatchingTargetsWhenRelationshipIsReverse()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    CommonContact employer = createCompany(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_EMPLOYER.get(), employer);
    // WARD is GUARDIAN read from the other end, so asking the guardian for wards finds the same
    // link and yields the contact.
    assertEquals(contact, InternalMethods.asCommonContactInternal(guardian).getCommonContactsByRelationship(ContactBidiRel.TC_WARD.get())[0]);
  }

  public void testGetContactsByRelationshipGetsMatchingSourcesWhenRelationshipIsForward()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    // Here the links are created by the guardian (as WARD) and the employer (as EMPLOYEE), so the
    // contact never touched them; the lookup below must still find the link from the contact's
    // end.
    InternalMethods.asCommonContactInternal(guardian).addCommonContactByRelationship(ContactBidiRel.TC_WARD.get(), contact);
    CommonContact employer = createCompany(bundle);
    InternalMethods.asCommonContactInternal(employer).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), contact);
    assertEquals(guardian, InternalMethods.asCommonContactInternal(contact).getCommonContactsByRelationship(ContactBidiRel.TC_GUARDIAN.get())[0]);
  }

  public void testGetContactsByRelationshipGetsMatchingSourcesWhenRelationshipIsReverse()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    InternalMethods.asCommonContactInternal(guardian).addCommonContactByRelationship(ContactBidiRel.TC_WARD.get(), contact);
    CommonContact employer = createCompany(bundle);
    InternalMethods.asCommonContactInternal(employer).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), contact);
    // Reads the link back from the end that created it, using the same relationship name it was
    // added with.
    assertEquals(contact, InternalMethods.asCommonContactInternal(guardian).getCommonContactsByRelationship(ContactBidiRel.TC_WARD.get())[0]);
  }

  public void testGetContactByRelationshipWorksWithBothContactBidiRels()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    // The link is built by hand with a one-way ContactRel, with the contact as source and the
    // guardian as target, instead of going through the setter.
    CommonContactContact contactContact = createContactContact(bundle);
    InternalMethods.asCommonContactContactInternal(contactContact).setSourceCommonContact(contact);
    InternalMethods.asCommonContactContactInternal(contactContact).setRelationship(ContactRel.TC_GUARDIAN.get());
    InternalMethods.asCommonContactContactInternal(contactContact).setTargetCommonContact(guardian);
    // Seen from the source end, ContactRel GUARDIAN reads as bidi GUARDIAN; the singular getter
    // returns one contact because the relationship is exclusive.
    assertEquals(guardian, InternalMethods.asCommonContactInternal(contact).getCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get()));
    // Seen from the target end, the same ContactRel GUARDIAN link reads as WARD.
    assertEquals(contact, InternalMethods.asCommonContactInternal(guardian).getCommonContactsByRelationship(ContactBidiRel.TC_WARD.get())[0]);
  }

  public void testAddContactByRelationshipDoesNotAddDuplicate()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact employer = createCompany(bundle);
    CommonContact employee = createPerson(bundle);
    InternalMethods.asCommonContactInternal(employer).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee);
    // The second identical add must be ignored: one link, not two, is expected on the employer.
    InternalMethods.asCommonContactInternal(employer).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee);
    // Adding EMPLOYEE from the employer puts the link in the employer's source list, so the
    // employer sits at the target end of the stored link.
    assertEquals(1, InternalMethods.asCommonContactInternal(employer).getSourceCommonContactContacts().length);
  }

  public void testAddContactByRelationshipDoesNotAddDuplicateWhenReferredToInReverse()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact employer = createCompany(bundle);
    CommonContact employee = createPerson(bundle);
    // The link is created from the employee's side as EMPLOYER; the add below names the same pair
    // from the employer's side as EMPLOYEE.
    InternalMethods.asCommonContactInternal(employee).setCommonContactByRelationship(ContactBidiRel.TC_EMPLOYER.get(), employer);
    InternalMethods.asCommonContactInternal(employer).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee);
    // Because the add recognises the existing link seen in reverse, the employer's counts stay at
    // 0 target links and 1 source link instead of gaining a second link.
    assertEquals(0, InternalMethods.asCommonContactInternal(employer).getTargetCommonContactContacts().length);
    assertEquals(1, InternalMethods.asCommonContactInternal(employer).getSourceCommonContactContacts().length);
  }

  public void testAddContactByRelationshipBehavesLikeSetIfInverseRelationshipIsExclusive()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    // Precondition: after the set, the first guardian has exactly one ward.
    assertEquals(1, InternalMethods.asCommonContactInternal(guardian).getCommonContactsByRelationship(ContactBidiRel.TC_WARD.get()).length);
    CommonContact newGuardian = createPerson(bundle);
    // Adding WARD from a new guardian is expected to replace the contact's guardian, since
    // GUARDIAN is exclusive on the contact's end; the old guardian's wards drop from 1 to 0.
    InternalMethods.asCommonContactInternal(newGuardian).addCommonContactByRelationship(ContactBidiRel.TC_WARD.get(), contact);
    assertEquals(0, InternalMethods.asCommonContactInternal(guardian).getCommonContactsByRelationship(ContactBidiRel.TC_WARD.get()).length);
  }

  public void testRemoveContactByRelationshipRemovesMatchingRelationship()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact employer = createCompany(bundle);
    CommonContact employee = createPerson(bundle);
    InternalMethods.asCommonContactInternal(employer).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee);
    InternalMethods.asCommonContactInternal(employer).removeCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee);
    // Removing by the name it was added with must leave no source links on the employer.
    assertEquals(0, InternalMethods.asCommonContactInternal(employer).getSourceCommonContactContacts().length);
  }

  public void testRemoveContactByRelationshipRemovesMatchingRelationshipReferredToInReverse()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact employer = createCompany(bundle);
    CommonContact employee = createPerson(bundle);
    InternalMethods.asCommonContactInternal(employee).setCommonContactByRelationship(ContactBidiRel.TC_EMPLOYER.get(), employer);
    InternalMethods.asCommonContactInternal(employer).removeCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee);
    // The link was created by the employee as EMPLOYER, yet removing it from the employer by
    // EMPLOYEE is expected to find and drop it.
    assertEquals(0, InternalMethods.asCommonContactInternal(employer).getSourceCommonContactContacts().length);
  }

  public void testSetContactByRelationshipToNullClearsExistingRelationships()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    // One link is expected in the contact's target list right after the set.
    assertEquals(1, InternalMethods.asCommonContactInternal(contact).getTargetCommonContactContacts().length);
    // Passing null is expected to clear the link rather than fail, taking the count from 1 to 0.
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), null);
    assertEquals(0, InternalMethods.asCommonContactInternal(contact).getTargetCommonContactContacts().length);
  }

  public void testSetContactByRelationshipRemovesExistingReverseRelationshipIfReverseRelationshipIsExclusive()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact company = createCompany(bundle);
    InternalMethods.asCommonContactInternal(company).setCommonContactByRelationship(ContactBidiRel.TC_PRIMARYCONTACT.get(), contact);
    CommonContact newPrimaryContact = createPerson(bundle);
    // Primary contact is exclusive in both directions. Pointing a second contact at the same
    // person removes the company's earlier link, and the company's lookup then
    // finds none.
    InternalMethods.asCommonContactInternal(newPrimaryContact).setCommonContactByRelationship(ContactBidiRel.TC_PRIMARYCONTACT.get(), contact);
    // With no primary contact left, the singular getter is expected to return null rather than
    // throw.
    assertNull(InternalMethods.asCommonContactInternal(company).getCommonContactByRelationship(ContactBidiRel.TC_PRIMARYCONTACT.get()));
  }

  public void testGosuExclusiveGetterForForwardAccessor()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    // Binds the contact as "c" so the expression can reach its relationship properties.
    ISymbolTable table = makeSymbolTable(contact);
    // The exclusive GUARDIAN relationship is expected to surface in Gosu as a single-valued
    // property named Guardian.
    assertEquals(guardian, new GosuExpression("c.Guardian").execute(table));
  }

  public void testGosuArrayGetterForForwardAccessor()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createCompany(bundle);
    CommonContact employee1Delegate = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee1Delegate);
    CommonContact employee2Delegate = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).addCommonContactByRelationship(ContactBidiRel.TC_EMPLOYEE.get(), employee2Delegate);
    // The non-exclusive EMPLOYEE relationship appears as an array property named Employees,
    // expected in the order the two employees were added.
    assertArrayEquals(new Object[]{employee1Delegate, employee2Delegate},
      (Object[]) GosuTestUtil.eval("c.Employees", "c", contact));
  }

  /**
   * Wraps the contact in a symbol named "c" typed by its intrinsic type, so a GosuExpression can
   * resolve "c.<Property>" against it.
   */
  private ISymbolTable makeSymbolTable(CommonContact contact)
  {
    SymbolSet table = new SymbolSet();
    // Uses the entity's intrinsic type rather than the Java static type so that Gosu sees the
    // entity's relationship properties.
    table.add(GosuShop.createSymbol("c", contact.getIntrinsicType(), contact));
    return table.getSymbols();
  }

  public void testGosuArrayGetterForReverseAccessor()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact child1Delegate = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).addCommonContactByRelationship(ContactBidiRel.TC_WARD.get(), child1Delegate);
    CommonContact child2Delegate = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).addCommonContactByRelationship(ContactBidiRel.TC_WARD.get(), child2Delegate);
    makeSymbolTable(contact);
    // The contact added two WARD links, so Wards is expected to list both children in insertion
    // order.
    assertArrayEquals(new Object[]{child1Delegate, child2Delegate},
      (Object[]) GosuTestUtil.eval("c.Wards", "c", contact));
  }

  public void testGetContactRelationshipsReturnsTargetRelatedContacts()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    // getAllCommonContactContacts gathers links at either end; the guardian link is the only one,
    // hence length 1.
    CommonContactContact[] contactContacts = InternalMethods.asCommonContactInternal(contact).getAllCommonContactContacts();
    assertEquals(1, contactContacts.length);
    // getCommonBidiRel takes the viewing contact and names the link from that end: GUARDIAN from
    // the contact that set it.
    assertEquals(ContactBidiRel.TC_GUARDIAN.get(), InternalMethods.asCommonContactContactInternal(contactContacts[0]).getCommonBidiRel(contact));
    // getOtherCommonContact returns the far end of the link from the given contact.
    assertEquals(guardian, InternalMethods.asCommonContactContactInternal(contactContacts[0]).getOtherCommonContact(contact));
  }

  public void testGetContactRelationshipsReturnsSourceRelatedContacts()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    CommonContactContact[] contactContacts = InternalMethods.asCommonContactInternal(guardian).getAllCommonContactContacts();
    assertEquals(1, contactContacts.length);
    // The same single link viewed from the guardian reports WARD, the reverse name.
    assertEquals(ContactBidiRel.TC_WARD.get(), InternalMethods.asCommonContactContactInternal(contactContacts[0]).getCommonBidiRel(guardian));
    // From the guardian, the far end is the contact that set the relationship.
    assertEquals(contact, InternalMethods.asCommonContactContactInternal(contactContacts[0]).getOtherCommonContact(guardian));
  }

  public void testValidateRelationshipsCatchesMultiplesOfExclusiveRelationships()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian1Delegate = createPerson(bundle);
    CommonContact guardian2Delegate = createPerson(bundle);
    CommonContactContact contactContact = createContactContact(bundle);
    // Two GUARDIAN links are built by hand and attached directly, bypassing the setter, which
    // would have kept only one; validation must catch the extra one.
    InternalMethods.asCommonContactContactInternal(contactContact).setRelationship(ContactRel.TC_GUARDIAN.get());
    InternalMethods.asCommonContactContactInternal(contactContact).setTargetCommonContact(guardian1Delegate);
    InternalMethods.asCommonContactInternal(contact).addToTargetCommonContactContacts(contactContact);
    contactContact = createContactContact(bundle);
    InternalMethods.asCommonContactContactInternal(contactContact).setRelationship(ContactRel.TC_GUARDIAN.get());
    InternalMethods.asCommonContactContactInternal(contactContact).setTargetCommonContact(guardian2Delegate);
    InternalMethods.asCommonContactInternal(contact).addToTargetCommonContactContacts(contactContact);

    UserMessage[] failures = contact.validateRelationships().getErrors();

    // Two guardian links produce exactly one Exclusive error, not one per link.
    assertEquals(1, failures.length);
    // The check relies on UserMessage equality over the display key and an argument array holding
    // just the bidi relationship.
    assertEquals(
      new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.Exclusive"), new Object[]{ContactBidiRel.TC_GUARDIAN.get()}),
      failures[0]);
  }

  public void testValidateRelationshipsCatchesSourceTypeViolations()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact employee = createPerson(bundle);
    CommonContactContact contactContact = createContactContact(bundle);
    // The contact is put at the target end of an EMPLOYER link whose source is another person, a
    // combination validation is expected to reject.
    InternalMethods.asCommonContactContactInternal(contactContact).setRelationship(ContactRel.TC_EMPLOYER.get());
    InternalMethods.asCommonContactContactInternal(contactContact).setSourceCommonContact(employee);
    InternalMethods.asCommonContactInternal(contact).addToSourceCommonContactContacts(contactContact);

    UserMessage[] failures = contact.validateRelationships().getErrors();

    assertEquals(1, failures.length);
    assertEquals(
      new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.InvalidSourceType"), new Object[]{
        ContactBidiRel.TC_EMPLOYEE.get(),
        createCompany(bundle).getIntrinsicType().getTypeInfo_Entity().getDisplayName(),}),
      failures[0]);
  }

  public void testValidateRelationshipsCatchesTargetTypeViolations()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    // A company is used as guardian, so the target type is wrong; the expected message names the
    // person type instead.
    CommonContact guardian = createCompany(bundle);
    CommonContactContact contactContact = createContactContact(bundle);
    InternalMethods.asCommonContactContactInternal(contactContact).setRelationship(ContactRel.TC_GUARDIAN.get());
    InternalMethods.asCommonContactContactInternal(contactContact).setTargetCommonContact(guardian);
    InternalMethods.asCommonContactInternal(contact).addToTargetCommonContactContacts(contactContact);

    UserMessage[] failures = contact.validateRelationships().getErrors();

    assertEquals(1, failures.length);
    assertEquals(
      new UserMessage(new DisplayKey("Java.ContactRelationships.ValidationError.InvalidTargetType"), new Object[]{
        ContactBidiRel.TC_GUARDIAN.get(),
        createPerson(bundle).getIntrinsicType().getTypeInfo_Entity().getDisplayName(),}),
      failures[0]);
  }

  public void testValidateRelationshipsIgnoresNullRelatedContact()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContactContact contactContact = createContactContact(bundle);
    InternalMethods.asCommonContactContactInternal(contactContact).setRelationship(ContactRel.TC_GUARDIAN.get());
    // The link has a relationship but no target contact; validation is expected to skip it and
    // report nothing.
    InternalMethods.asCommonContactInternal(contact).addToTargetCommonContactContacts(contactContact);

    UserMessage[] failures = contact.validateRelationships().getErrors();

    assertEquals(0, failures.length);
  }

  public void testValidateRelationshipsIgnoresNullRelationship()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createCompany(bundle);
    CommonContactContact contactContact = createContactContact(bundle);
    InternalMethods.asCommonContactContactInternal(contactContact).setTargetCommonContact(guardian);
    // The link has a company target, which the previous test shows is invalid for GUARDIAN, but no
    // relationship; validation is expected to skip it.
    InternalMethods.asCommonContactInternal(contact).addToTargetCommonContactContacts(contactContact);

    UserMessage[] failures = contact.validateRelationships().getErrors();

    assertEquals(0, failures.length);
  }

  public void testDeleteAddsTargetRelatedContactsToBundleForRemove()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);

    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    // The link is captured before removal so its bundle status can be checked afterwards.
    CommonContactContact contactContact = InternalMethods.asCommonContactInternal(contact).getTargetCommonContactContacts()[0];

    // Delegates to the subclass hook; these tests require that it mark the contact and its links
    // for delete within the bundle.
    removeContact(contact);

    assertEquals(BeanStatus.DELETE,
      InternalMethods.asBundleInternal(bundle).getStatusInBundle(((KeyableBean) contactContact).getID()));
    assertEquals(BeanStatus.DELETE,
      InternalMethods.asBundleInternal(bundle).getStatusInBundle(((KeyableBean) contact).getID()));
    // Nothing was committed, so the untouched guardian still reports INSERT; only the link and the
    // removed contact become DELETE.
    assertEquals(BeanStatus.INSERT,
      InternalMethods.asBundleInternal(bundle).getStatusInBundle(((KeyableBean) guardian).getID()));
  }

  public void testDeleteAddsSourceRelatedContactsToBundleForRemove()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    CommonContact guardian = createPerson(bundle);

    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), guardian);
    CommonContactContact contactContact = InternalMethods.asCommonContactInternal(contact).getTargetCommonContactContacts()[0];

    // Removing the contact at the other end of the same link is expected to delete the link too,
    // leaving the contact as INSERT.
    removeContact(guardian);

    assertEquals(BeanStatus.DELETE,
      InternalMethods.asBundleInternal(bundle).getStatusInBundle(((KeyableBean) contactContact).getID()));
    assertEquals(BeanStatus.INSERT,
      InternalMethods.asBundleInternal(bundle).getStatusInBundle(((KeyableBean) contact).getID()));
    assertEquals(BeanStatus.DELETE,
      InternalMethods.asBundleInternal(bundle).getStatusInBundle(((KeyableBean) guardian).getID()));
  }

  public void testDeleteWorksWhenContactHasRelationshipToSelf()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);

    // The contact is its own guardian, so both ends of the link are the same entity being removed.
    InternalMethods.asCommonContactInternal(contact).setCommonContactByRelationship(ContactBidiRel.TC_GUARDIAN.get(), contact);
    CommonContactContact contactContact = InternalMethods.asCommonContactInternal(contact).getTargetCommonContactContacts()[0];

    removeContact(contact);

    assertEquals(BeanStatus.DELETE,
      InternalMethods.asBundleInternal(bundle).getStatusInBundle(((KeyableBean) contactContact).getID()));
  }

  //============================================= COMMON ADDRESSES LIST TESTS ================================================

  public void testMakePrimaryAddressDoesNothingWhenAddressIsAlreadyPrimary()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    // The first makePrimaryCommonAddress call gives a baseline of one address in total and no
    // secondaries.
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address);
    assertArrayEquals(new Object[]{address}, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses());
    assertArrayEquals(new Object[0], InternalMethods.asCommonContactInternal(contact).getSecondaryCommonAddresses());

    //act
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address);

    //assert
    assertArrayEquals(new Object[]{address}, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses());
    // After the second call with the same address, the totals are unchanged: no duplicate and no
    // shift into the secondary list.
    assertArrayEquals(new Object[0], InternalMethods.asCommonContactInternal(contact).getSecondaryCommonAddresses());
  }

  public void testMakePrimaryAddressSetsAsPrimaryAddress()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);

    //act
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address);

    //assert
    assertEquals(address, InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress());
  }

  public void testMakePrimaryAddressAddsPreviousPrimaryAddressToContactAddresses()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);

    Address address1 = createAddress(bundle);
    // address1 becomes primary first; switching to address2 below is expected to keep address1 as
    // a secondary.
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address1);

    Address address2 = createAddress(bundle);

    //act
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address2);

    //assert
    assertEquals(address2, InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress());

    // The expected array lists address1 before the new primary address2, so the old primary is
    // kept and nothing is lost or doubled.
    assertArrayEquals(new Object[]{address1, address2}, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses());
  }

  public void testMakePrimaryAddressRemovesAddressFromContactAddresses()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);

    Address address1 = createAddress(bundle);
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address1);

    Address address2 = createAddress(bundle);
    // address2 is attached as a secondary through a hand-built contact-address row before being
    // made primary.
    CommonContactAddress ca = createContactAddress(bundle);
    InternalMethods.asCommonContactAddressInternal(ca).setCommonAddress(address2);
    InternalMethods.asCommonContactInternal(contact).addToCommonContactAddresses(ca);

    //act
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address2);

    //assert
    assertEquals(address2, InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress());

    // address2 is expected to appear once in total even though it was both secondary and now
    // primary, so the secondary row must be dropped.
    assertArrayEquals(new Object[]{address1, address2}, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses());
  }

  public void testMakePrimaryAddressDoesNotChangeSecondaryAddressesArray()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);

    Address address1 = createAddress(bundle);
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address1);

    Address address2 = createAddress(bundle);
    CommonContactAddress ca = createContactAddress(bundle);
    InternalMethods.asCommonContactAddressInternal(ca).setCommonAddress(address2);
    InternalMethods.asCommonContactInternal(contact).addToCommonContactAddresses(ca);

    //assert pre act
    assertArrayEquals(new Object[]{address2}, InternalMethods.asCommonContactInternal(contact).getSecondaryCommonAddresses());

    //act
    InternalMethods.asCommonContactInternal(contact).makePrimaryCommonAddress(address2);

    //assert
    assertEquals(address2, InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress());

    // After the switch they are {address1}: the two addresses trade places.
    assertArrayEquals(new Object[]{address1}, InternalMethods.asCommonContactInternal(contact).getSecondaryCommonAddresses());
  }

  public void testRemoveAddressDoesNothingWhenContactDoesNotHaveAddress()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);

    //act
    InternalMethods.asCommonContactInternal(contact).removeCommonAddress(address);

    //assert
    assertEquals(BeanStatus.INSERT, InternalMethods.asBundleInternal(bundle).getStatusInBundle(address.getID()));
  }

  public void testRemoveAddressSetsPrimaryAddressNullWhenAddressEqualsPrimaryAddress()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);
    InternalMethods.asCommonContactInternal(contact).setPrimaryCommonAddress(address);

    // After commit an untouched entity reports READ, so the later check can tell a left-alone
    // address from a deleted one.
    bundle.commit();

    //act
    InternalMethods.asCommonContactInternal(contact).removeCommonAddress(address);

    //assert
    assertNull(InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress());

    // Removing the primary clears the reference but the address entity itself stays READ, not
    // DELETE.
    assertEquals(BeanStatus.READ, InternalMethods.asBundleInternal(bundle).getStatusInBundle(address.getID()));
  }

  public void testRemoveAddressRemovesContactAddressWhenAddressEqualsSecondaryAddress()
  {
    //arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);

    Address address = createAddress(bundle);
    CommonContactAddress ca = createContactAddress(bundle);
    InternalMethods.asCommonContactAddressInternal(ca).setCommonAddress(address);
    InternalMethods.asCommonContactInternal(contact).addToCommonContactAddresses(ca);

    // Commit again gives a READ baseline before the removal.
    bundle.commit();

    //act
    InternalMethods.asCommonContactInternal(contact).removeCommonAddress(address);

    //assert
    assertEquals(BeanStatus.READ, InternalMethods.asBundleInternal(bundle).getStatusInBundle(address.getID()));

    // Removing the only secondary empties the address list while the address entity stays READ.
    assertArrayEquals(new Object[0], InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses());
  }

  public void testGetAllAddressesReturnsSizeOneArrayWithNullPrimaryAddressAndSizeOneAddressesArray()
  {
    // arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);
    // Only a secondary is added and no primary is set, so the expected total is 1.
    InternalMethods.asCommonContactInternal(contact).addSecondaryCommonAddress(address);

    // assert
    assertEquals(1, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses().length);
  }

  public void testGetAllAddressesReturnsSizeTwoArrayWithPrimaryAddressSetAndSizeOneAddressesArray()
  {
    // arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address primary = createAddress(bundle);
    Address address = createAddress(bundle);
    InternalMethods.asCommonContactInternal(contact).setPrimaryCommonAddress(primary);
    InternalMethods.asCommonContactInternal(contact).addSecondaryCommonAddress(address);

    // assert
    assertEquals(2, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses().length);
  }

  public void testAddSecondaryAddressDoesNothingIfAddressAlreadyPrimaryAddress()
  {
    // arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);
    InternalMethods.asCommonContactInternal(contact).setPrimaryCommonAddress(address);

    // act
    InternalMethods.asCommonContactInternal(contact).addSecondaryCommonAddress(address);

    // assert
    assertEquals(0, InternalMethods.asCommonContactInternal(contact).getCommonContactAddresses().length);
  }

  public void testAddSecondaryAddressDoesNothingIfAddressAlreadyInAddressesList()
  {
    // arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address primary = createAddress(bundle);
    Address address = createAddress(bundle);
    InternalMethods.asCommonContactInternal(contact).setPrimaryCommonAddress(primary);
    InternalMethods.asCommonContactInternal(contact).addSecondaryCommonAddress(address);
    // Precondition: one secondary row after the first add.
    assertEquals(1, InternalMethods.asCommonContactInternal(contact).getCommonContactAddresses().length);

    // act
    InternalMethods.asCommonContactInternal(contact).addSecondaryCommonAddress(address);

    // assert
    assertEquals(1, InternalMethods.asCommonContactInternal(contact).getCommonContactAddresses().length);
  }

  public void testAddSecondaryAddressDoesNotSetPrimaryAddressWithGivenAddressIfPrimaryAddressNotSet()
  {
    // arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);

    // act
    InternalMethods.asCommonContactInternal(contact).addSecondaryCommonAddress(address);

    // assert
    assertNull(InternalMethods.asCommonContactInternal(contact).getPrimaryCommonAddress());
    assertEquals(1, InternalMethods.asCommonContactInternal(contact).getCommonContactAddresses().length);
  }

  public void testGetAllAddressesReturnsEmptyArrayWhenContactHasNoAddresses()
  {
    // arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);

    // assert
    assertEquals(0, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses().length);
  }

  public void testGetAllAddressesReturnsSizeOneArrayWhenContactHasNoAddressesExceptPrimaryAddress()
  {
    // arrange
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    Address address = createAddress(bundle);

    // act
    InternalMethods.asCommonContactInternal(contact).setPrimaryCommonAddress(address);

    // assert
    assertEquals(1, InternalMethods.asCommonContactInternal(contact).getAllCommonAddresses().length);
  }

  //===================================== EXCEPTION TESTS ===================================
  public void testGetContactByRelationshipThrowsIAEWhenRelationshipIsNotExclusive()
  {
    Bundle bundle = new EntityBundleImpl();
    CommonContact contact = createPerson(bundle);
    try
    {
      // WARD is not exclusive, so the singular getter is expected to throw
      // IllegalArgumentException; reaching fail() means it returned instead, and the empty catch
      // is the passing path.
      InternalMethods.asCommonContactInternal(contact).getCommonContactByRelationship(ContactBidiRel.TC_WARD.get());
      fail();
    }
    catch (IllegalArgumentException e)
    {
    }
  }

  //=============================== TAG TYPE TESTS ===============================

  public void testSetAndGetTagTypes()
  {
    Bundle bundle = new EntityBundleImpl();

    CommonContact contact = createPerson(bundle);
    
    ContactTagType[] expectedTagTypes = new ContactTagType[] {ContactTagType.TC_CLIENT.get(), ContactTagType.TC_VENDOR.get()};

    // Stores two tag types on the contact; the getter must return the same set.
    contact.setTagTypes(expectedTagTypes);

    ContactTagType[] actualTagTypes = contact.getTagTypes();

    // The comparison ignores order, so the stored order of tag types is not part of the
    // expectation.
    checkTagTypes(expectedTagTypes, actualTagTypes);
  }

  /**
   * Checks equal length, then looks for each expected tag type among the actual ones with equals,
   * so order does not matter.
   */
  private void checkTagTypes(final ContactTagType[] expectedTagTypes, final ContactTagType[] actualTagTypes)
  {
    assertEquals(expectedTagTypes.length, actualTagTypes.length);
    //make sure that all expected tagtypes were found in the actual tag types array
    for (final ContactTagType expectedTagType : expectedTagTypes)
    {
      boolean found = false;
      for (final ContactTagType actualTagType : actualTagTypes)
      {
        if (actualTagType.equals(expectedTagType))
        {
          found = true;
          break;
        }
      }
      assertTrue(found);
    }
  }
  
  //======================= ABSTRACT FACTORY METHODS ============================
  protected Address createAddress(Bundle bundle)
  {
    // Unlike the other factories this one has a default, a plain Address in the given bundle;
    // subclasses may override it.
    return new Address(bundle);
  }

  /**
   * Must return a person-type contact in the given bundle; the type validation tests use its
   * display name as the expected valid type.
   */
  protected abstract CommonContact createPerson(Bundle bundle);

  /**
   * Must return a company-type contact, which the tests use as employer, primary-contact owner and
   * wrong-typed guardian.
   */
  protected abstract CommonContact createCompany(Bundle bundle);

  /**
   * Must return a contact-address row in the bundle; the address tests set its address and attach
   * it as a secondary.
   */
  protected abstract CommonContactAddress createContactAddress(Bundle bundle);

  /**
   * Must return an unattached contact-contact link that the tests fill in by hand.
   */
  protected abstract CommonContactContact createContactContact(Bundle bundle);

  /**
   * Must remove the contact so that it and every link touching it show DELETE in its bundle, while
   * contacts at the far end are left as they were.
   */
  protected abstract void removeContact(CommonContact contact);
}
