/*
 * Builds ContactContact relationship rows. Each directional method sets the relationship together
 * with either the source contact or the related contact, taking the contact from a value
 * generator.
 */
package gw.api.databuilder;

import entity.Contact;
import entity.ContactContact;

import typekey.ContactRel;

public class ContactContactBuilder extends DataBuilder<ContactContact, ContactContactBuilder> {

  public ContactContactBuilder() {
    super(ContactContact.TYPE.get());
  }

  /**
   * Sets only the relationship and leaves both contacts unset.
   */
  public ContactContactBuilder asRelationship(ContactRel relationship) {
    set(ContactContact.RELATIONSHIP_PROP.get(), relationship);
    return this;
  }

  /**
   * Used by ContactBuilder for relationships that are not forward; the generator supplies the
   * source side.
   */
  public ContactContactBuilder withSrcContact(ContactRel relationship,
                                              ValueGenerator<? extends Contact> contactBuilder) {
    set(ContactContact.RELATIONSHIP_PROP.get(), relationship);
    set(ContactContact.SOURCECONTACT_PROP.get(), contactBuilder);
    return this;
  }

  /**
   * Used by ContactBuilder for forward relationships; the generator supplies the related (target)
   * side.
   */
  public ContactContactBuilder withTargetContact(ContactRel relationship,
                                                 ValueGenerator<? extends Contact> contactBuilder) {
    set(ContactContact.RELATIONSHIP_PROP.get(), relationship);
    set(ContactContact.RELATEDCONTACT_PROP.get(), contactBuilder);
    return this;
  }
}
