// Stand-in for the platform's hook of a product into contact updates.
package com.elnovio.pl.domain.contact;

import entity.Contact;

import java.util.Iterator;
import java.util.List;

public interface ProductSpecificContactHandler {
  /** Events to raise beside a contact's own update event. */
  List generateAdditionalUpdateEvents(Contact contact);

  /** The contacts reachable from the given one through the product's relations. */
  Iterator iterateRelatedContactGraph(Contact contact);
}
