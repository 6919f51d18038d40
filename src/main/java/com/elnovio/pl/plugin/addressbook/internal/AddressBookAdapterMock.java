/*
 * Implements the address book adapter plugin for tests. init registers an instance through
 * PluginConfigMock. retrieveContact answers only from contacts preloaded with setRetrieveContact,
 * submitUpdates records every batch for later inspection through getUpdates, and the other lookups
 * return null. reset empties both stores so one instance can serve several tests.
 */
package com.elnovio.pl.plugin.addressbook.internal;

import com.elnovio.pl.system.integration.plugins.PluginConfigMock;

import entity.Contact;
import entity.ContactFindMatchResult;
import entity.ContactRelationshipSpec;
import entity.ContactSearchCriteria;
import entity.ContactSearchResult;
import entity.ContactUpdateResult;
import entity.UpdateBatch;

import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.plugin.addressbook.IAddressBookAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressBookAdapterMock implements IAddressBookAdapter {
    /**
     * Keyed by address book UID; an unknown UID makes retrieveContact return null, and the
     * relationship spec is ignored.
     */
    private final HashMap<String,Contact> _retrieveContacts = new HashMap<String,Contact>();
    private final ArrayList<UpdateBatch>  _updates         = new ArrayList<UpdateBatch>();

    public static void init() {
        AddressBookAdapterMock.init( new AddressBookAdapterMock());
    }

    /**
     * Lets a test register an instance it keeps a reference to, so it can preload contacts and
     * read updates afterwards.
     */
    public static void init( AddressBookAdapterMock mockAdapter) {
        PluginConfigMock.initAndAddSinglePlugin( IAddressBookAdapter.class, mockAdapter);
    }

    public Contact retrieveContact( String addressBookUId, ContactRelationshipSpec relationShipsToInclude ) {
        return _retrieveContacts.get(addressBookUId);
    }

    public Contact retrieveRelatedContacts( Contact contact, ContactRelationshipSpec contactRelationshipSpec ) {
        return null;
    }

    @Override
    public ContactSearchResult searchContact( ContactSearchCriteria searchCriteria, AddressBookRemotableSearchResultSpec searchResultSpec) {
        return null;
    }

    /**
     * Each call appends, including repeats of the same batch, and no update result is produced.
     */
    public ContactUpdateResult submitUpdates( UpdateBatch updates, Contact companyUserInfo) {
        _updates.add(updates);
        return null;
    }

    public ContactFindMatchResult findDefinitiveMatch( Contact contactData ) {
        return null;
    }

    public ContactSearchResult findPotentialMatches( Contact contactData, AddressBookRemotableSearchResultSpec searchResultSpec) {
        return null;
    }

    public void reset() {
        _retrieveContacts.clear();
        _updates.clear();
    }

    /**
     * A second put for the same UID replaces the earlier contact.
     */
    public void setRetrieveContact(String addressBookUid, Contact adapterContact) {
        _retrieveContacts.put( addressBookUid, adapterContact);
    }

    /**
     * Returns the live list rather than a copy, so later submits appear in it and reset empties
     * it.
     */
    public List<UpdateBatch> getUpdates() {
        return _updates;
    }
}
