/*
 * Runs relationship-constraint checks against contacts that each test builds in a fresh bundle,
 * using the factory methods of the wrapped test. After building, each test calls the inherited
 * loadAndCheckForNoErrors or loadAndCheckForError. It takes the expected text from the static
 * description helpers of ContactRelationshipConstraintsDBCheckBuilder. beforeClass narrows the
 * primary-contact reverse cardinality to zero-or-one on the configuration object returned by the
 * test, and afterClass widens it back to zero-or-more. The source-side cardinality test depends on
 * that setup having run first.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.domain.contact.config.Cardinality;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactRelationshipPair;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.testharness.HandCodedValidationsTestFixture;

import entity.CommonContact;

import gw.pl.persistence.core.Bundle;

import typekey.ContactRel;

public class ContactRelationshipConstraintsDBCheckBuilderTestFixture extends HandCodedValidationsTestFixture
{

  public ContactRelationshipConstraintsDBCheckBuilderTestFixture(ContactRelationshipConstraintsDBCheckBuilderTest contactRelationshipConstraintsDBCheckBuilderTest)
  {
    super(contactRelationshipConstraintsDBCheckBuilderTest);
  }

  @Override
  protected ContactRelationshipConstraintsDBCheckBuilderTest getTest()
  {
    // Narrows the inherited test to the interface this fixture was constructed with, so its
    // contact factories and relationship helper can be called.
    return (ContactRelationshipConstraintsDBCheckBuilderTest) super.getTest();
  }

  @Override
  public void beforeClass() throws Exception
  {
    super.beforeClass();
    ContactRelationshipConfigFile contactRelationshipConfigFile = getTest().getContactRelationshipConfig();
    ContactRelationshipPair primaryContact = contactRelationshipConfigFile.getContactRelationshipPair(ContactRel.TC_PRIMARYCONTACT.get());
    // With the reverse side at zero-or-one, a single target may have at most one primary-contact
    // source; testTwoInZeroOrOneSourceRelationshipGeneratesError relies on this.
    primaryContact.getReverseAccessor().setCardinality(Cardinality.ZERO_OR_ONE);
  }

  public void afterClass() throws Exception
  {
    ContactRelationshipConfigFile contactRelationshipConfigFile = getTest().getContactRelationshipConfig();
    ContactRelationshipPair primaryContact = contactRelationshipConfigFile.getContactRelationshipPair(ContactRel.TC_PRIMARYCONTACT.get());
    // Undoes the change from beforeClass on the same configuration object, setting the reverse
    // side back to zero-or-more.
    primaryContact.getReverseAccessor().setCardinality(Cardinality.ZERO_OR_MORE);
  }

  /**
   * @test
   */
  public void testOneInZeroOrOneTargetRelationshipOK() throws Exception
  {
    Bundle bundle = new EntityBundleImpl();

    CommonContact spouse = getTest().createPerson(bundle);
    CommonContact guardian = getTest().createPerson(bundle);

    // One guardian target for one source stays within zero-or-one, so no error is expected.
    getTest().createRelationship(bundle, spouse, ContactRel.TC_GUARDIAN.get(), guardian);

    loadAndCheckForNoErrors(bundle);
  }

  /**
   * @test
   */
  public void testTwoInZeroOrOneTargetRelationshipGeneratesError() throws Exception
  {
    Bundle bundle = new EntityBundleImpl();

    CommonContact spouse = getTest().createPerson(bundle);
    CommonContact guardian = getTest().createPerson(bundle);
    CommonContact guardian2 = getTest().createPerson(bundle);

    getTest().createRelationship(bundle, spouse, ContactRel.TC_GUARDIAN.get(), guardian);
    // The same source now has two guardian targets (guardian and guardian2), one more than
    // zero-or-one allows.
    getTest().createRelationship(bundle, spouse, ContactRel.TC_GUARDIAN.get(), guardian2);

    // The expected message comes from the same static helper the check builder uses, so the text
    // is compared exactly rather than retyped here.
    loadAndCheckForError(bundle, ContactRelationshipConstraintsDBCheckBuilder.getZeroOrOneTargetsDescription(ContactRel.TC_GUARDIAN.get()));
  }

  /**
   * @test
   */
  public void testTwoInZeroOrOneSourceRelationshipGeneratesError() throws Exception
  {
    Bundle bundle = new EntityBundleImpl();

    CommonContact spouse = getTest().createPerson(bundle);
    CommonContact spouse2 = getTest().createPerson(bundle);
    CommonContact primaryContactPerson = getTest().createPerson(bundle);

    getTest().createRelationship(bundle, spouse, ContactRel.TC_PRIMARYCONTACT.get(), primaryContactPerson);
    // Two sources (spouse and spouse2) now point at one target; this only breaks the rule because
    // beforeClass limited the reverse side to zero-or-one.
    getTest().createRelationship(bundle, spouse2, ContactRel.TC_PRIMARYCONTACT.get(), primaryContactPerson);

    loadAndCheckForError(bundle, ContactRelationshipConstraintsDBCheckBuilder.getZeroOrOneSourcesDescription(ContactRel.TC_PRIMARYCONTACT.get()));
  }

  /**
   * @test
   */
  public void testInvalidSourceTypeGeneratesError() throws Exception
  {
    Bundle bundle = new EntityBundleImpl();

    CommonContact spouse = getTest().createCompany(bundle);
    CommonContact guardian = getTest().createPerson(bundle);

    getTest().createRelationship(bundle, spouse, ContactRel.TC_GUARDIAN.get(), guardian);

    // A company is the source of a guardian relationship, so the expected description names the
    // person type as the required source type.
    loadAndCheckForError(bundle, ContactRelationshipConstraintsDBCheckBuilder.getSourceTypeDescription(ContactRel.TC_GUARDIAN.get(), getTest().getPersonType()));
  }

  /**
   * @test
   */
  public void testSubtypeOfRequiredTypeOK() throws Exception
  {
    Bundle bundle = new EntityBundleImpl();

    // Doctors on both ends are expected to pass, treating a doctor as satisfying the required
    // person type.
    CommonContact spouse = getTest().createDoctor(bundle);
    CommonContact guardian = getTest().createDoctor(bundle);

    getTest().createRelationship(bundle, spouse, ContactRel.TC_GUARDIAN.get(), guardian);

    loadAndCheckForNoErrors(bundle);
  }

  /**
   * @test
   */
  public void testInvalidTargetTypeGeneratesError() throws Exception
  {
    Bundle bundle = new EntityBundleImpl();

    CommonContact spouse = getTest().createPerson(bundle);
    CommonContact guardian = getTest().createCompany(bundle);

    getTest().createRelationship(bundle, spouse, ContactRel.TC_GUARDIAN.get(), guardian);

    // The same guardian relationship with a company as target instead checks the target-type
    // description.
    loadAndCheckForError(bundle, ContactRelationshipConstraintsDBCheckBuilder.getTargetTypeDescription(ContactRel.TC_GUARDIAN.get(), getTest().getPersonType()));
  }

}
