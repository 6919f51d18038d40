/*
 * Builds fixed sample persons and companies in a caller-supplied bundle for tests. Generic persons
 * go through populatePerson, which fills in contact details, a home address as the primary address
 * and an "other" address attached through a ContactAddress. The named helpers set their own
 * details and their own single primary address. Each primary address is linked only by setting its
 * ID through the internal contact view. It is not added with addToContactAddresses.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Address;
import entity.Company;
import entity.Contact;
import entity.ContactAddress;
import entity.Person;
import entity.UserContact;

import gw.pl.persistence.core.Bundle;

import typekey.AddressType;
import typekey.PrimaryPhoneType;
import typekey.State;

/**
 * This class provides helpers to create sample persons and companies with addresses.
 */

public class GenContacts {

  /**
   * Same as genPerson, with fixed first and last names.
   */
  public static Person genGuyIncognito(Bundle bundle)
  {
    return genPerson("Guy", "Incognito", bundle);
  }

  public static Person genPerson(String firstName, String lastName, Bundle bundle)
  {
    // The person is created before it is populated, and both steps use the same bundle, so its
    // addresses are created there too.
    Person person = new Person(bundle);
    populatePerson(person, firstName, lastName, bundle);
    return person;
  }

  public static Company genCompany(String name, Bundle bundle)
  {
    Company company = new Company(bundle);
    company.setName(name);
    return company;
  }

  public static Person genHansMoleman(Bundle bundle) {
    Person person = new Person(bundle);
    person.setEmailAddress1("moleman@mail.example");
    person.setFirstName("Hans");
    person.setLastName("Moleman");
    person.setWorkPhone("650-555-3333");
    person.setHomePhone("650-555-3334");
    person.setCellPhone("650-555-3335");
    person.setFaxPhone("650-555-3336");
    person.setPrimaryPhone(PrimaryPhoneType.TC_WORK.get());


    // The address is made in the same bundle and referenced only through setPrimaryAddressID
    // below, not through a ContactAddress.
    Address address = new Address(bundle);
    address.setAddressType(AddressType.getTypeKey("home"));
    address.setAddressLine1("77 East Egg Rd.");
    address.setAddressLine2("Suite 240");
    address.setCity("New Haven");
    address.setState(State.getTypeKey("CT"));
    address.setPostalCode("54723");
    InternalMethods.asContactInternal(person).setPrimaryAddressID(address.getID());

    return person;
  }

  public static Person genSabrinaSmith(Bundle bundle) {
    Person person = new Person(bundle);
    person.setEmailAddress1("ssmith@mail.example");
    person.setFirstName("Sabrina");
    person.setLastName("Smith");
    person.setWorkPhone("650-555-5555");
    person.setHomePhone("650-555-5556");
    person.setCellPhone("650-555-5557");
    // Unlike the other samples, the primary phone is mobile and no fax number is set.
    person.setPrimaryPhone(PrimaryPhoneType.TC_MOBILE.get());


    Address address = new Address(bundle);
    address.setAddressType(AddressType.getTypeKey("home"));
    address.setAddressLine1("77 Parsons Rd.");
    address.setCity("New York");
    address.setState(State.getTypeKey("NY"));
    address.setPostalCode("19283");
    InternalMethods.asContactInternal(person).setPrimaryAddressID(address.getID());

    return person;
  }

  public static Contact genDrJuliusHibbert(Bundle bundle) {
    // Created through the type's newInstance with the "Doctor" subtype key, then cast to Person;
    // the cast throws if that subtype is not a Person.
    Person person = (Person) Person.TYPE.newInstance(bundle, typekey.Contact.getTypeKey("Doctor"));
    populatePerson(person, "Julius", "Hibbert", bundle);
    return person;
  }

  public static UserContact genUserContact(Bundle bundle) {
    UserContact userContact = new UserContact(bundle);
    // UserContact is passed where populatePerson expects a Person, so it gets the same generic
    // details and both addresses as genPerson.
    populatePerson(userContact, "User", "Contact", bundle);
    return userContact;
  }

  public static Company genAcmeTowing(Bundle bundle)
  {
    // Delegates with preferred set to Boolean.FALSE.
    return genAcmeTowing(Boolean.FALSE, bundle);
  }

  public static Company genAcmeTowing(Boolean preferred, Bundle bundle)
  {
    Company company = new Company(bundle);
    company.setEmailAddress1("info@towing.example");
    company.setName("Acme Towing");
    company.setWorkPhone("650-555-2222");
    company.setFaxPhone("650-555-2244");
    company.setPrimaryPhone(PrimaryPhoneType.TC_WORK.get());
    // The Boolean is passed through as given, so a null argument is set as null.
    company.setPreferred(preferred);

    Address address = new Address(bundle);
    address.setAddressType(AddressType.getTypeKey("business"));
    address.setAddressLine1("311 Industrial Rd.");
    address.setCity("Erie");
    address.setState(State.getTypeKey("PA"));
    address.setPostalCode("19727");
    InternalMethods.asContactInternal(company).setPrimaryAddressID(address.getID());

    return company;
  }

  /**
   * The ContactAddress join bean is created in the contact's own bundle before it is attached to
   * the contact.
   */
  private static void addToContactAddresses(Contact contact, Address address) {
    ContactAddress ca = (ContactAddress) contact.getBundle().newBeanInstance(ContactAddress.TYPE.get());
    ca.setAddress(address);
    contact.addToContactAddresses(ca);
  }

  /**
   * The caller must pass the bundle the person belongs to, because both addresses are created in
   * that bundle.
   */
  private static void populatePerson(Person person, String firstName, String lastName, Bundle bundle) {
    person.setEmailAddress1("someguy@mail.example");
    person.setFirstName(firstName);
    person.setLastName(lastName);
    person.setWorkPhone("650-555-1212");
    person.setHomePhone("650-555-1414");
    person.setCellPhone("650-555-1616");
    person.setFaxPhone("650-555-1818");
    person.setPrimaryPhone(PrimaryPhoneType.TC_WORK.get());

    Address address = new Address(bundle);
    address.setAddressType(AddressType.getTypeKey("home"));
    address.setAddressLine1("11 Infinite Loop");
    address.setAddressLine2("Apartment 2G");
    address.setCity("Smallville");
    address.setState(State.getTypeKey("KS"));
    address.setPostalCode("33001");
    InternalMethods.asContactInternal(person).setPrimaryAddressID(address.getID());

    // Reassigning the variable is harmless because the first address is already linked by ID. This
    // second address is attached through ContactAddress and is not made primary.
    address = new Address(bundle);
    address.setAddressType(AddressType.getTypeKey("other"));
    address.setAddressLine1("Summer Cottage");
    address.setCity("Nowhere");
    address.setState(State.getTypeKey("KS"));
    address.setPostalCode("92222");
    addToContactAddresses(person, address);
  }
}
