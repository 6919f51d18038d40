package gw.api.databuilder;

import entity.Contact;
import entity.ContactTag;

import gw.api.databuilder.populator.BeanPopulator;

import typekey.ContactTagType;

@SuppressWarnings("UnusedDeclaration")
public class ContactTagBuilder extends DataBuilder<ContactTag, ContactTagBuilder> {

  public ContactTagBuilder() {
    super(ContactTag.TYPE.get());
  }

  public ContactTagBuilder withType(ContactTagType tagType) {
    set(ContactTag.TYPE_PROP.get(), tagType);
    return this;
  }

  public ContactTagBuilder withAddressBookUID(String addressBookUID) {
    set(ContactTag.ADDRESSBOOKUID_PROP.get(), addressBookUID);
    return this;
  }

  /**
   * The ID is drawn once, when this method is called, and stored as the value, so every tag this
   * builder creates gets that same UID.
   */
  public ContactTagBuilder withUniqueAddressBookUID() {
    return withAddressBookUID(UniqueKeyGenerator.get().nextID());
  }

  /**
   * Adds the created ContactTag to the given contact through {@code Contact.addToTags}.
   * <p>
   * The contact must already exist; it is not built by this builder.
   * @param contact - The contact the tag is added to.
   * @return this builder.
   */
  public ContactTagBuilder onContact(final Contact contact) {
    // This populator runs during create, after the tag exists. Each onContact call adds its own
    // populator under a new key, so the tag is added to every contact given.
    addPopulator(new BeanPopulator<ContactTag>() {
      @Override
      public void execute(ContactTag tag) {
        contact.addToTags(tag);
      }
    });
    return this;
  }

}
