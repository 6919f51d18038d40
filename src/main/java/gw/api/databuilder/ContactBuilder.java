/*
 * Generic base for contact builders. The constructor sets work as the primary phone type and two
 * email addresses derived from the last four digits of the code. Scalar fields go through set(),
 * while child collections (contact addresses, official IDs, tags and related contacts) are added
 * as array elements built by other builders. Linking and the fingerprint are deferred as
 * populators that run on the built contact.
 */
package gw.api.databuilder;

import com.elnovio.pl.domain.contact.AddressBuilderBase;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Address;
import entity.Contact;
import entity.Person;

import gw.api.databuilder.populator.AbstractBeanPopulator;
import gw.api.util.StringUtil;
import gw.entity.IArrayPropertyInfo;
import gw.lang.reflect.IType;

import typekey.AutoSync;
import typekey.ContactBidiRel;
import typekey.ContactRel;
import typekey.ContactTagType;
import typekey.Currency;
import typekey.LanguageType;
import typekey.LocaleType;
import typekey.OfficialIDType;
import typekey.PhoneCountryCode;
import typekey.PrimaryPhoneType;

public abstract class ContactBuilder<T extends Contact, B extends ContactBuilder<T, B>> extends DataBuilder<T, B> {
  /**
   * Static, so one generator is shared by every contact builder in the JVM.
   */
  private static final SequentialStringGenerator ADDRESS_BOOK_UID_GENERATOR = SequentialStringGenerator.withPrefix("abuid");

  protected ContactBuilder(IType type, int _code) {
    super(type);

    String nonTruncatedCode = StringUtil.formatNumber((double) _code, "0000");
    String code = nonTruncatedCode.substring(nonTruncatedCode.length() - 4);

    withPrimaryPhoneType(PrimaryPhoneType.TC_WORK.get());
    withEmailAddress1(code + "@testcorp.example");
    withEmailAddress2(code + "@hotmail.com");
  }

  public B withAddress(AddressBuilderBase addrBuilder) {
    // Same as withPrimaryAddress with an address builder; it does not add a contact address.
    return withPrimaryAddress(addrBuilder);
  }


  public B withAddressBookUID(String uid) {
    set(Contact.ADDRESSBOOKUID_PROP.get(), uid);
    return (B) this;
  }

  public B withContactAddress(AddressBuilderBase addrBuilder) {
    // Wraps the address builder in a ContactAddressBuilder, so each call adds another secondary
    // address.
    this.addArrayElement(Contact.CONTACTADDRESSES_PROP.get(),
      new ContactAddressBuilder().withAddress(addrBuilder));

    return (B) this;
  }

  public B clearOfficialIDs() {
    // Drops every official ID queued so far, including the FEIN added by CompanyBuilderBase. IDs
    // added after this call are kept.
    this.removePopulator(Contact.OFFICIALIDS_PROP.get());
    return (B) this;
  }

  public B withEmailAddress1(String emailAddress1) {
    set(Contact.EMAILADDRESS1_PROP.get(), emailAddress1);
    return (B) this;
  }

  public B withEmailAddress2(String emailAddress2) {
    set(Contact.EMAILADDRESS2_PROP.get(), emailAddress2);
    return (B) this;
  }

  public B withFaxPhoneCountry(PhoneCountryCode country) {
    set(Contact.FAXPHONECOUNTRY_PROP.get(), country);
    return (B) this;
  }

  public B withFaxExtension(String extension) {
    set(Contact.FAXPHONEEXTENSION_PROP.get(), extension);
    return (B) this;
  }

  public B withFax(String fax) {
    set(Contact.FAXPHONE_PROP.get(), fax);
    return (B) this;
  }

  public B withHomePhoneCountry(PhoneCountryCode countryCode) {
    set(Contact.HOMEPHONECOUNTRY_PROP.get(), countryCode);
    return (B) this;
  }

  public B withHomePhone(String homePhone) {
    set(Contact.HOMEPHONE_PROP.get(), homePhone);
    return (B) this;
  }

  public B withHomePhoneExtension(String extension) {
    set(Contact.HOMEPHONEEXTENSION_PROP.get(), extension);
    return (B) this;
  }

  public B linkedTo(Contact otherContact) {
    // otherContact is handed to the populator as a value and read back as vals[0]; linkTo then
    // runs on the built contact.
    addPopulator(new AbstractBeanPopulator<Contact>(otherContact) {
      @Override
      protected void execute(Contact thisContact, Object[] vals) {
        thisContact.linkTo((Contact) vals[0]);
      }
    });
    return (B) this;
  }

  public B withPreferred(boolean preferred) {
    set(Contact.PREFERRED_PROP.get(), preferred);
    return (B) this;
  }

  public B withPreferredCurrency(Currency currency) {
    set(Contact.PREFERREDCURRENCY_PROP.get(), currency);
    return (B) this;
  }

  public B withPrimaryLanguage(LanguageType languageType) {
    set(Contact.PRIMARYLANGUAGE_PROP.get(), languageType);
    return (B) this;
  }

  public B withPrimaryLocale(LocaleType localeType) {
    set(Contact.PRIMARYLOCALE_PROP.get(), localeType);
    return (B) this;
  }

  public B withPrimaryPhoneType(PrimaryPhoneType primaryPhoneType) {
    set(Contact.PRIMARYPHONE_PROP.get(), primaryPhoneType);
    return (B) this;
  }

  public B withOfficialID(OfficialIDBuilder idBuilder) {
    // Appends rather than replaces, so repeated calls queue several IDs.
    this.addArrayElement(Contact.OFFICIALIDS_PROP.get(), idBuilder);
    return (B) this;
  }

  public B withOfficialID(OfficialIDType type, String value) {
    this.addArrayElement(Contact.OFFICIALIDS_PROP.get(),
        new OfficialIDBuilder().withType(type)
        .withValue(value));
    return (B) this;
  }

  public B withPrimaryPhone(PrimaryPhoneType primaryPhone) {
    set(Contact.PRIMARYPHONE_PROP.get(), primaryPhone);
    return (B) this;
  }

  public B withPrimaryAddress(Address primaryAddress) {
    set(Contact.PRIMARYADDRESS_PROP.get(), primaryAddress);
    return (B) this;
  }

  public B withPrimaryAddress(AddressBuilderBase addressBuilder) {
    set(Person.PRIMARYADDRESS_PROP.get(), addressBuilder);
    return (B) this;
  }

  public B withRelatedContact(ContactBidiRel relationship, ValueGenerator<? extends Contact> contactBuilder) {
    // The relationship configuration decides the direction. A forward relationship puts the other
    // contact in the target-related array as the target, and any other goes into the
    // source-related array as the source, using the configured ContactRel in both cases.
    ContactRelationshipAccessor accessor = PLDependencies.getContactConfiguration()
      .getContactRelationshipConfigFile()
      .getAccessor(relationship);

    ContactRel rel = accessor.getContactRel();
    if (accessor.isForward()) {
      this.addArrayElement(Contact.TARGETRELATEDCONTACTS_PROP.get(),
          new ContactContactBuilder().withTargetContact(rel, contactBuilder));
    } else {
      this.addArrayElement(Contact.SOURCERELATEDCONTACTS_PROP.get(),
          new ContactContactBuilder().withSrcContact(rel, contactBuilder));
    }

    return (B) this;
  }

  public B withNotes(String notes) {
    set(Contact.NOTES_PROP.get(), notes);
    return (B) this;
  }

  public B withTag(ContactTagBuilder contactTagBuilder) {
    this.addArrayElement(Contact.TAGS_PROP.get(), contactTagBuilder);
    return self();
  }

  public B withTags(ContactTagType[] tagTypes) {
    // Removes the tags populator before adding the new tags, so this replaces any earlier withTag
    // calls. An empty array leaves no tags, and a null array throws in the loop.
    IArrayPropertyInfo tagsProperty = (IArrayPropertyInfo) Contact.TAGS_PROP.get();
    this.removePopulator(tagsProperty);
    for (ContactTagType tagType : tagTypes) {
      withTag(new ContactTagBuilder().withType(tagType));
    }
    return self();
  }

  public B withTaxID(String taxID) {
    set(Contact.TAXID_PROP.get(), taxID);
    return (B) this;
  }

  public B withUniqueAddressBookUID() {
    set(Contact.ADDRESSBOOKUID_PROP.get(), ADDRESS_BOOK_UID_GENERATOR);
    return (B) this;
  }

  public B withWorkPhoneCountry(PhoneCountryCode country) {
    set(Contact.WORKPHONECOUNTRY_PROP.get(), country);
    return (B) this;
  }

  public B withWorkPhone(String workPhone) {
    set(Contact.WORKPHONE_PROP.get(), workPhone);
    return (B) this;
  }

  public B withWorkExtension(String extension) {
    set(Contact.WORKPHONEEXTENSION_PROP.get(), extension);
    return (B) this;
  }

  public B withWorkPhonePrimaryPhone() {
    return withPrimaryPhone(PrimaryPhoneType.TC_WORK.get());
  }

  public B withAutoSync(AutoSync value) {
    set(Contact.AUTOSYNC_PROP.get(), value);
    return (B) this;
  }

  public B withAddressBookFingerprint(String fingerprint) {
    // Applied through a populator that calls the setter on the built contact, rather than through
    // set().
    addPopulator(new AbstractBeanPopulator<Contact>(fingerprint) {
      @Override
      protected void execute(Contact contact, Object[] vals) {
        contact.setAddressBookFingerprint((String) vals[0]);
      }
    });
    return (B) this;
  }
}
