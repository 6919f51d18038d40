/*
 * Provides a contact finder for tests that never finds anything. Every search returns an empty
 * query processor typed to Contact, cast to IQueryBeanResult, whatever criteria, bundle or key
 * range it is given. The UID lookup always returns null. The no-argument init registers a fresh
 * instance through PLDependencies. The overload lets a test register a subclass that overrides
 * chosen answers.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Contact;
import entity.ContactSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

/**
 * A Mock ContactFinder
 */
public class ContactFinderMock
  implements ContactFinder
{

//------------------------------------------------------------------------------------------------------------------
//  STATIC
//------------------------------------------------------------------------------------------------------------------

  public static void init()
    {
    ContactFinderMock logicMock = new ContactFinderMock();
    // Delegates so both entry points register through the single PLDependencies call below.
    init(logicMock);
    }

  public static void init(ContactFinderMock contactFinderMock)
    {
    PLDependencies.setContactFinder(contactFinderMock);
    }

//------------------------------------------------------------------------------------------------------------------
//  METHODS
//------------------------------------------------------------------------------------------------------------------

  public IQueryBeanResult externalSearch(ContactSearchCriteria criteria, Bundle resultsBundle)
  {
    // Criteria and results bundle are ignored; the cast relies on EmptyQueryProcessor being usable
    // as an IQueryBeanResult.
    return (IQueryBeanResult) new EmptyQueryProcessor(Contact.TYPE.get());
  }

  public Contact findAddressBookContactByAddressBookUID(String publicId, ContactRelationshipLookupType lookupType, IEntityType contactType)
  {
    // Null means not found for any UID, lookup type and contact type, so callers must handle a
    // missing contact.
    return null;
  }

  public IQueryBeanResult findInAddressBook(ContactSearchCriteria criteria, Bundle bundle)
  {
    return (IQueryBeanResult) new EmptyQueryProcessor(Contact.TYPE.get());
  }

  public IQueryBeanResult findByCriteria(ContactSearchCriteria criteria)
  {
    return (IQueryBeanResult) new EmptyQueryProcessor(Contact.TYPE.get());
  }

  public IQueryBeanResult findAutoSyncContactsByAddressBookUID(String addressBookUID, Key minKey, Key maxKey,
                                                            boolean onOrBeforeMaxKey)
  {
    // The key bounds and the onOrBeforeMaxKey flag are ignored, so any range yields an empty
    // result.
    return (IQueryBeanResult) new EmptyQueryProcessor(Contact.TYPE.get());
  }
}
