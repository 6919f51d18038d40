// Stand-in for the platform's generated entity class Contact: the abstract supertype of persons, companies and places.
package entity;

import com.elnovio.commons.entity.type2.StandInDataType;
import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.function.Supplier;

import typekey.AutoSync;
import typekey.Currency;
import typekey.LanguageType;
import typekey.LocaleType;
import typekey.PhoneCountryCode;
import typekey.PrimaryPhoneType;

public abstract class Contact extends EntityBase implements InternalMethods.ContactInternal {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("Contact");
  public static final StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Contact", "Name");
  public static final StandInEntityType.Prop ADDRESSBOOKUID_PROP = new StandInEntityType.Prop("Contact", "AddressBookUID");
  public static final StandInEntityType.Prop AUTOSYNC_PROP = new StandInEntityType.Prop("Contact", "AutoSync");
  public static final StandInEntityType.Prop EMAILADDRESS1_PROP = new StandInEntityType.Prop("Contact", "EmailAddress1");
  public static final StandInEntityType.Prop EMAILADDRESS2_PROP = new StandInEntityType.Prop("Contact", "EmailAddress2");
  public static final StandInEntityType.Prop WORKPHONE_PROP = new StandInEntityType.Prop("Contact", "WorkPhone");
  public static final StandInEntityType.Prop WORKPHONECOUNTRY_PROP = new StandInEntityType.Prop("Contact", "WorkPhoneCountry");
  public static final StandInEntityType.Prop WORKPHONEEXTENSION_PROP = new StandInEntityType.Prop("Contact", "WorkPhoneExtension");
  public static final StandInEntityType.Prop HOMEPHONE_PROP = new StandInEntityType.Prop("Contact", "HomePhone");
  public static final StandInEntityType.Prop HOMEPHONECOUNTRY_PROP = new StandInEntityType.Prop("Contact", "HomePhoneCountry");
  public static final StandInEntityType.Prop HOMEPHONEEXTENSION_PROP = new StandInEntityType.Prop("Contact", "HomePhoneExtension");
  public static final StandInEntityType.Prop FAXPHONE_PROP = new StandInEntityType.Prop("Contact", "FaxPhone");
  public static final StandInEntityType.Prop FAXPHONECOUNTRY_PROP = new StandInEntityType.Prop("Contact", "FaxPhoneCountry");
  public static final StandInEntityType.Prop FAXPHONEEXTENSION_PROP = new StandInEntityType.Prop("Contact", "FaxPhoneExtension");
  public static final StandInEntityType.Prop NOTES_PROP = new StandInEntityType.Prop("Contact", "Notes");
  public static final StandInEntityType.Prop PREFERRED_PROP = new StandInEntityType.Prop("Contact", "Preferred");
  public static final StandInEntityType.Prop PREFERREDCURRENCY_PROP = new StandInEntityType.Prop("Contact", "PreferredCurrency");
  public static final StandInEntityType.Prop PRIMARYLANGUAGE_PROP = new StandInEntityType.Prop("Contact", "PrimaryLanguage");
  public static final StandInEntityType.Prop PRIMARYLOCALE_PROP = new StandInEntityType.Prop("Contact", "PrimaryLocale");
  public static final StandInEntityType.Prop PRIMARYPHONE_PROP = new StandInEntityType.Prop("Contact", "PrimaryPhone");
  public static final StandInEntityType.Prop TAXID_PROP = new StandInEntityType.Prop("Contact", "TaxID");
  public static final StandInEntityType.Prop PRIMARYADDRESS_PROP = new StandInEntityType.Prop("Contact", "PrimaryAddress");
  public static final StandInEntityType.Prop CONTACTADDRESSES_PROP = new StandInEntityType.Prop("Contact", "ContactAddresses");
  public static final StandInEntityType.Prop OFFICIALIDS_PROP = new StandInEntityType.Prop("Contact", "OfficialIDs");
  public static final StandInEntityType.Prop CATEGORYSCORES_PROP = new StandInEntityType.Prop("Contact", "CategoryScores");
  public static final StandInEntityType.Prop TAGS_PROP = new StandInEntityType.Prop("Contact", "Tags");
  public static final StandInEntityType.Prop SOURCERELATEDCONTACTS_PROP = new StandInEntityType.Prop("Contact", "SourceRelatedContacts");
  public static final StandInEntityType.Prop TARGETRELATEDCONTACTS_PROP = new StandInEntityType.Prop("Contact", "TargetRelatedContacts");

  protected Contact(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getName() {
    return (String) get("Name");
  }

  public void setName(String value) {
    set("Name", value);
  }

  public String getNameKanji() {
    return (String) get("NameKanji");
  }

  public String getAddressBookUID() {
    return (String) get("AddressBookUID");
  }

  public void setAddressBookUID(String value) {
    set("AddressBookUID", value);
  }

  public AutoSync getAutoSync() {
    return (AutoSync) get("AutoSync");
  }

  public void setAutoSync(AutoSync value) {
    set("AutoSync", value);
  }

  public String getEmailAddress1() {
    return (String) get("EmailAddress1");
  }

  public void setEmailAddress1(String value) {
    set("EmailAddress1", value);
  }

  public String getEmailAddress2() {
    return (String) get("EmailAddress2");
  }

  public void setEmailAddress2(String value) {
    set("EmailAddress2", value);
  }

  @StandInDataType.Named("phone") public String getWorkPhone() {
    return (String) get("WorkPhone");
  }

  public void setWorkPhone(String value) {
    set("WorkPhone", value);
  }

  public PhoneCountryCode getWorkPhoneCountry() {
    return (PhoneCountryCode) get("WorkPhoneCountry");
  }

  public void setWorkPhoneCountry(PhoneCountryCode value) {
    set("WorkPhoneCountry", value);
  }

  public String getWorkPhoneExtension() {
    return (String) get("WorkPhoneExtension");
  }

  public void setWorkPhoneExtension(String value) {
    set("WorkPhoneExtension", value);
  }

  @StandInDataType.Named("phone") public String getHomePhone() {
    return (String) get("HomePhone");
  }

  public void setHomePhone(String value) {
    set("HomePhone", value);
  }

  public PhoneCountryCode getHomePhoneCountry() {
    return (PhoneCountryCode) get("HomePhoneCountry");
  }

  public void setHomePhoneCountry(PhoneCountryCode value) {
    set("HomePhoneCountry", value);
  }

  public String getHomePhoneExtension() {
    return (String) get("HomePhoneExtension");
  }

  public void setHomePhoneExtension(String value) {
    set("HomePhoneExtension", value);
  }

  @StandInDataType.Named("phone") public String getFaxPhone() {
    return (String) get("FaxPhone");
  }

  public void setFaxPhone(String value) {
    set("FaxPhone", value);
  }

  public PhoneCountryCode getFaxPhoneCountry() {
    return (PhoneCountryCode) get("FaxPhoneCountry");
  }

  public void setFaxPhoneCountry(PhoneCountryCode value) {
    set("FaxPhoneCountry", value);
  }

  public String getFaxPhoneExtension() {
    return (String) get("FaxPhoneExtension");
  }

  public void setFaxPhoneExtension(String value) {
    set("FaxPhoneExtension", value);
  }

  public String getNotes() {
    return (String) get("Notes");
  }

  public void setNotes(String value) {
    set("Notes", value);
  }

  public Boolean getPreferred() {
    return (Boolean) get("Preferred");
  }

  public void setPreferred(Boolean value) {
    set("Preferred", value);
  }

  public Currency getPreferredCurrency() {
    return (Currency) get("PreferredCurrency");
  }

  public void setPreferredCurrency(Currency value) {
    set("PreferredCurrency", value);
  }

  public LanguageType getPrimaryLanguage() {
    return (LanguageType) get("PrimaryLanguage");
  }

  public void setPrimaryLanguage(LanguageType value) {
    set("PrimaryLanguage", value);
  }

  public LocaleType getPrimaryLocale() {
    return (LocaleType) get("PrimaryLocale");
  }

  public void setPrimaryLocale(LocaleType value) {
    set("PrimaryLocale", value);
  }

  public PrimaryPhoneType getPrimaryPhone() {
    return (PrimaryPhoneType) get("PrimaryPhone");
  }

  public void setPrimaryPhone(PrimaryPhoneType value) {
    set("PrimaryPhone", value);
  }

  @StandInDataType.Named("ssn") public String getTaxID() {
    return (String) get("TaxID");
  }

  public void setTaxID(String value) {
    set("TaxID", value);
  }

  public Address getPrimaryAddress() {
    return (Address) get("PrimaryAddress");
  }

  public void setPrimaryAddress(Address value) {
    set("PrimaryAddress", value);
  }

  public ContactAddress[] getContactAddresses() {
    return (ContactAddress[]) get("ContactAddresses");
  }

  public void setContactAddresses(ContactAddress[] value) {
    set("ContactAddresses", value);
  }

  public OfficialID[] getOfficialIDs() {
    return (OfficialID[]) get("OfficialIDs");
  }

  public void setOfficialIDs(OfficialID[] value) {
    set("OfficialIDs", value);
  }

  public ContactCategoryScore[] getCategoryScores() {
    return (ContactCategoryScore[]) get("CategoryScores");
  }

  public void setCategoryScores(ContactCategoryScore[] value) {
    set("CategoryScores", value);
  }

  public ContactTag[] getTags() {
    return (ContactTag[]) get("Tags");
  }

  public void setTags(ContactTag[] value) {
    set("Tags", value);
  }

  public ContactContact[] getSourceRelatedContacts() {
    return (ContactContact[]) get("SourceRelatedContacts");
  }

  public void setSourceRelatedContacts(ContactContact[] value) {
    set("SourceRelatedContacts", value);
  }

  public ContactContact[] getTargetRelatedContacts() {
    return (ContactContact[]) get("TargetRelatedContacts");
  }

  public void setTargetRelatedContacts(ContactContact[] value) {
    set("TargetRelatedContacts", value);
  }

  public void setPrimaryAddressID(Key id) {
    set("PrimaryAddress", id);
  }

  /** Records the address book fingerprint of the linked contact. */
  public void setAddressBookFingerprint(String fingerprint) {
    set("AddressBookFingerprint", fingerprint);
  }

  /** Links the contact to the same address book entry as the other contact. */
  public void linkTo(Contact other) {
    setAddressBookUID(other.getAddressBookUID());
  }

  public void addToContactAddresses(ContactAddress contactAddress) {
    addArrayElement((gw.entity.IArrayPropertyInfo) CONTACTADDRESSES_PROP.get(), contactAddress);
  }

  public void addToTags(ContactTag tag) {
    addArrayElement((gw.entity.IArrayPropertyInfo) TAGS_PROP.get(), tag);
  }
}
