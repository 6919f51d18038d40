// Stand-in for the platform's choice of how far an address book lookup follows a contact's relationships.
package com.elnovio.pl.domain.addressbook;

public enum ContactRelationshipLookupType {
  NONE, ALL
}
