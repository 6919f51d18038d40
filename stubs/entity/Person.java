// Stand-in for the platform's generated entity class Person: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInDataType;
import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

import typekey.GenderType;
import typekey.Jurisdiction;
import typekey.MaritalStatus;
import typekey.NamePrefix;
import typekey.NameSuffix;
import typekey.PhoneCountryCode;
import typekey.TaxFilingStatusType;
import typekey.VendorType;

public class Person extends Contact {
  public static final StandInEntityType.Ref TYPE = StandInEntityType.typeRef("Person");
  public static final StandInEntityType.Prop FIRSTNAME_PROP = new StandInEntityType.Prop("Person", "FirstName");
  public static final StandInEntityType.Prop LASTNAME_PROP = new StandInEntityType.Prop("Person", "LastName");
  public static final StandInEntityType.Prop MIDDLENAME_PROP = new StandInEntityType.Prop("Person", "MiddleName");
  public static final StandInEntityType.Prop FORMERNAME_PROP = new StandInEntityType.Prop("Person", "FormerName");
  public static final StandInEntityType.Prop PREFIX_PROP = new StandInEntityType.Prop("Person", "Prefix");
  public static final StandInEntityType.Prop SUFFIX_PROP = new StandInEntityType.Prop("Person", "Suffix");
  public static final StandInEntityType.Prop CELLPHONE_PROP = new StandInEntityType.Prop("Person", "CellPhone");
  public static final StandInEntityType.Prop CELLPHONECOUNTRY_PROP = new StandInEntityType.Prop("Person", "CellPhoneCountry");
  public static final StandInEntityType.Prop CELLPHONEEXTENSION_PROP = new StandInEntityType.Prop("Person", "CellPhoneExtension");
  public static final StandInEntityType.Prop GENDER_PROP = new StandInEntityType.Prop("Person", "Gender");
  public static final StandInEntityType.Prop LICENSENUMBER_PROP = new StandInEntityType.Prop("Person", "LicenseNumber");
  public static final StandInEntityType.Prop LICENSESTATE_PROP = new StandInEntityType.Prop("Person", "LicenseState");
  public static final StandInEntityType.Prop MARITALSTATUS_PROP = new StandInEntityType.Prop("Person", "MaritalStatus");
  public static final StandInEntityType.Prop NUMDEPENDENTS_PROP = new StandInEntityType.Prop("Person", "NumDependents");
  public static final StandInEntityType.Prop NUMDEPENDENTSU18_PROP = new StandInEntityType.Prop("Person", "NumDependentsU18");
  public static final StandInEntityType.Prop NUMDEPENDENTSU25_PROP = new StandInEntityType.Prop("Person", "NumDependentsU25");
  public static final StandInEntityType.Prop OCCUPATION_PROP = new StandInEntityType.Prop("Person", "Occupation");
  public static final StandInEntityType.Prop TAXFILINGSTATUS_PROP = new StandInEntityType.Prop("Person", "TaxFilingStatus");
  public static final StandInEntityType.Prop VENDORTYPE_PROP = new StandInEntityType.Prop("Person", "VendorType");

  public Person(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  /**
   * Lets subclasses pass their own entity type to the Contact base.
   */
  protected Person(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public String getFirstName() {
    return (String) get("FirstName");
  }

  public void setFirstName(String value) {
    set("FirstName", value);
  }

  public String getLastName() {
    return (String) get("LastName");
  }

  public void setLastName(String value) {
    set("LastName", value);
  }

  /**
   * FirstNameKanji and LastNameKanji have no property handle and no setter here.
   */
  public String getFirstNameKanji() {
    return (String) get("FirstNameKanji");
  }

  public String getLastNameKanji() {
    return (String) get("LastNameKanji");
  }

  public String getMiddleName() {
    return (String) get("MiddleName");
  }

  public void setMiddleName(String value) {
    set("MiddleName", value);
  }

  public String getFormerName() {
    return (String) get("FormerName");
  }

  public void setFormerName(String value) {
    set("FormerName", value);
  }

  public NamePrefix getPrefix() {
    return (NamePrefix) get("Prefix");
  }

  public void setPrefix(NamePrefix value) {
    set("Prefix", value);
  }

  public NameSuffix getSuffix() {
    return (NameSuffix) get("Suffix");
  }

  public void setSuffix(NameSuffix value) {
    set("Suffix", value);
  }

  @StandInDataType.Named("phone") public String getCellPhone() {
    return (String) get("CellPhone");
  }

  public void setCellPhone(String value) {
    set("CellPhone", value);
  }

  public PhoneCountryCode getCellPhoneCountry() {
    return (PhoneCountryCode) get("CellPhoneCountry");
  }

  public void setCellPhoneCountry(PhoneCountryCode value) {
    set("CellPhoneCountry", value);
  }

  public String getCellPhoneExtension() {
    return (String) get("CellPhoneExtension");
  }

  public void setCellPhoneExtension(String value) {
    set("CellPhoneExtension", value);
  }

  public GenderType getGender() {
    return (GenderType) get("Gender");
  }

  public void setGender(GenderType value) {
    set("Gender", value);
  }

  public String getLicenseNumber() {
    return (String) get("LicenseNumber");
  }

  public void setLicenseNumber(String value) {
    set("LicenseNumber", value);
  }

  public Jurisdiction getLicenseState() {
    return (Jurisdiction) get("LicenseState");
  }

  public void setLicenseState(Jurisdiction value) {
    set("LicenseState", value);
  }

  public MaritalStatus getMaritalStatus() {
    return (MaritalStatus) get("MaritalStatus");
  }

  public void setMaritalStatus(MaritalStatus value) {
    set("MaritalStatus", value);
  }

  public Integer getNumDependents() {
    return (Integer) get("NumDependents");
  }

  public void setNumDependents(Integer value) {
    set("NumDependents", value);
  }

  public Integer getNumDependentsU18() {
    return (Integer) get("NumDependentsU18");
  }

  public void setNumDependentsU18(Integer value) {
    set("NumDependentsU18", value);
  }

  public Integer getNumDependentsU25() {
    return (Integer) get("NumDependentsU25");
  }

  public void setNumDependentsU25(Integer value) {
    set("NumDependentsU25", value);
  }

  public String getOccupation() {
    return (String) get("Occupation");
  }

  public void setOccupation(String value) {
    set("Occupation", value);
  }

  public TaxFilingStatusType getTaxFilingStatus() {
    return (TaxFilingStatusType) get("TaxFilingStatus");
  }

  public void setTaxFilingStatus(TaxFilingStatusType value) {
    set("TaxFilingStatus", value);
  }

  public VendorType getVendorType() {
    return (VendorType) get("VendorType");
  }

  public void setVendorType(VendorType value) {
    set("VendorType", value);
  }
}
