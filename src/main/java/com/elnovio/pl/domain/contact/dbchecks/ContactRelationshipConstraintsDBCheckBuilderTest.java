/*
 * Declares what a product test must supply so the shared relationship-constraint fixture can build
 * person, company and doctor contacts in a bundle, link them by a relationship type, and read and
 * adjust the relationship configuration.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.testharness.HandCodedValidationsTest;

import entity.CommonContact;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import typekey.ContactRel;

public interface ContactRelationshipConstraintsDBCheckBuilderTest extends HandCodedValidationsTest
{
  ContactRelationshipConfigFile getContactRelationshipConfig();

  CommonContact createPerson(Bundle bundle);

  CommonContact createCompany(Bundle bundle);

  CommonContact createDoctor(Bundle bundle);

  /**
   * The fixture uses this type as the required source and target type when it builds the expected
   * guardian error descriptions.
   */
  IEntityType getPersonType();

  void createRelationship(Bundle bundle, CommonContact sourceContact,
                          ContactRel relationship, CommonContact targetContact);


}
