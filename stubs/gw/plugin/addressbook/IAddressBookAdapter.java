// Stand-in for the platform's plugin interface to an external address book.
package gw.plugin.addressbook;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Contact;
import entity.ContactFindMatchResult;
import entity.ContactRelationshipSpec;
import entity.ContactSearchCriteria;
import entity.ContactSearchResult;
import entity.ContactUpdateResult;
import entity.UpdateBatch;

public interface IAddressBookAdapter extends InternalPlugin {
  Contact retrieveContact(String addressBookUId, ContactRelationshipSpec relationShipsToInclude);

  Contact retrieveRelatedContacts(Contact contact, ContactRelationshipSpec contactRelationshipSpec);

  ContactSearchResult searchContact(ContactSearchCriteria searchCriteria, AddressBookRemotableSearchResultSpec searchResultSpec);

  ContactUpdateResult submitUpdates(UpdateBatch updates, Contact companyUserInfo);

  ContactFindMatchResult findDefinitiveMatch(Contact contactData);

  ContactSearchResult findPotentialMatches(Contact contactData, AddressBookRemotableSearchResultSpec searchResultSpec);
}
