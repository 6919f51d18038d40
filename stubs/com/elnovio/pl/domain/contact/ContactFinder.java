// Stand-in for the platform's finder of contacts, local and in the external address book.
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;

import entity.Contact;
import entity.ContactSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

public interface ContactFinder {
  IQueryBeanResult externalSearch(ContactSearchCriteria criteria, Bundle resultsBundle);

  Contact findAddressBookContactByAddressBookUID(String publicId, ContactRelationshipLookupType lookupType, IEntityType contactType);

  IQueryBeanResult findInAddressBook(ContactSearchCriteria criteria, Bundle bundle);

  IQueryBeanResult findByCriteria(ContactSearchCriteria criteria);

  IQueryBeanResult findAutoSyncContactsByAddressBookUID(String addressBookUID, Key minKey, Key maxKey, boolean onOrBeforeMaxKey);
}
