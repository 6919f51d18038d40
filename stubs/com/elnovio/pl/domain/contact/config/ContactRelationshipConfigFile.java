// Stand-in for the platform's contact relationship configuration: each directed relationship (ContactRel) with the
// bidirectional names of its forward and reverse direction. The stand-in configuration holds employer/employee and
// guardian/ward.
package com.elnovio.pl.domain.contact.config;

import typekey.ContactBidiRel;
import typekey.ContactRel;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContactRelationshipConfigFile {
  private final Map<String, ContactRelationshipAccessor> _accessors = new LinkedHashMap<String, ContactRelationshipAccessor>();

  private ContactRelationshipConfigFile() {
  }

  /** The configuration of the stand-in relationships. */
  public static ContactRelationshipConfigFile loadAndValidateContactConfig() {
    ContactRelationshipConfigFile config = new ContactRelationshipConfigFile();
    config.add(ContactRel.TC_EMPLOYER, ContactBidiRel.TC_EMPLOYER, ContactBidiRel.TC_EMPLOYEE);
    config.add(ContactRel.TC_GUARDIAN, ContactBidiRel.TC_GUARDIAN, ContactBidiRel.TC_WARD);
    return config;
  }

  private void add(ContactRel rel, ContactBidiRel forward, ContactBidiRel reverse) {
    _accessors.put(forward.getCode(), new ContactRelationshipAccessor(rel, true));
    _accessors.put(reverse.getCode(), new ContactRelationshipAccessor(rel, false));
  }

  /** The accessor of the bidirectional relationship; an unknown one is an error. */
  public ContactRelationshipAccessor getAccessor(ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor = _accessors.get(relationship.getCode());
    if (accessor == null) {
      throw new IllegalArgumentException("No contact relationship configured for " + relationship);
    }
    return accessor;
  }
}
