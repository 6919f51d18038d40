// Stand-in for the platform's accessor of a contact relationship: the directed relationship a bidirectional one names,
// and whether the contact is its source (forward) or its target.
package com.elnovio.pl.domain.contact.config;

import typekey.ContactRel;

public class ContactRelationshipAccessor {
  private final ContactRel _contactRel;
  private final boolean _forward;

  public ContactRelationshipAccessor(ContactRel contactRel, boolean forward) {
    _contactRel = contactRel;
    _forward = forward;
  }

  public ContactRel getContactRel() {
    return _contactRel;
  }

  public boolean isForward() {
    return _forward;
  }
}
