/*
 * Abstract base for Person builders that adds person fields to ContactBuilder. The constructors
 * turn the integer code into a four-digit code and use it to give each person a distinct default
 * SSN official ID and distinct first and last names. They also set a vendor type and a US cell
 * phone. These defaults go through the same with* setters that callers use, so a later call
 * overrides any of them. The kanji and particle setters look their properties up by name and do
 * nothing when the Person entity lacks them.
 */
package gw.api.databuilder;

import entity.Contact;
import entity.Person;

import gw.api.util.StringUtil;
import gw.entity.IColumnPropertyInfo;
import gw.lang.reflect.IType;

import typekey.GenderType;
import typekey.Jurisdiction;
import typekey.MaritalStatus;
import typekey.NamePrefix;
import typekey.NameSuffix;
import typekey.PhoneCountryCode;
import typekey.PrimaryPhoneType;
import typekey.TaxFilingStatusType;
import typekey.VendorType;

public abstract class PersonBuilderBase<T extends Person, B extends PersonBuilderBase<T, B>> extends ContactBuilder<T, B> {
  /**
   * Construct a PersonBuilderBase passing true for {@code withDefaultOfficialID}
   *
   * @param type     the bean type of the Person being built
   * @param _code an integer code value, for use in distinguishing the name of
   *                 the contact.
   */
  protected PersonBuilderBase(IType type, int _code) {
    // Delegates with the default SSN official ID turned on.
    this(type, _code, true);
  }

  /**
   * Construct a PersonBuilderBase
   *
   * @param _code               an integer code value, for use in distinguishing the name of
   *                               the contact.
   * @param type                the bean type of the Person being built
   * @param withDefaultOfficialID if true, the Person will be built with an OfficialID of 999-99-XXXX, where {@code _code}
   *                              has been truncated to 4 and left-padded by zeros.
   */
  protected PersonBuilderBase(IType type, int _code, boolean withDefaultOfficialID) {
    super(type, _code);

    // Pads the code to at least four digits, then keeps the last four. For example, 7 gives 0007
    // and 12345 gives 2345.
    String nonTruncatedCode = StringUtil.formatNumber((double) _code, "0000");
    String code = nonTruncatedCode.substring(nonTruncatedCode.length() - 4);

    if (withDefaultOfficialID) {
      // Adds an SSN OfficialID whose value ends in the four-digit code, for example 999-99-0007
      // for code 7.
      withOfficialID(new OfficialIDBuilder().asSSN().withValue("999-99-" + code));
    }
    // The vendor type is looked up by its code, autoglass.
    withVendorType(VendorType.getTypeKey("autoglass"));
    // Both names end with the same code, so builders made with different codes yield different
    // names.
    withFirstName("Gregory " + code);
    withLastName("House " + code);

    withCellPhoneCountry(PhoneCountryCode.TC_US);
    withCellPhone("650-333-3333");
  }

  public B withCellPhoneCountry(PhoneCountryCode country) {
    set(Person.CELLPHONECOUNTRY_PROP.get(), country);
    return (B) this;
  }

  public B withCellPhoneExtension(String extension) {
    set(Person.CELLPHONEEXTENSION_PROP.get(), extension);
    return (B) this;
  }

  /**
   * Setting a cell phone also sets PrimaryPhone to mobile. As a result, the constructor's default
   * cell phone makes mobile the primary phone unless it is changed later.
   */
  public B withCellPhone(String cellPhone) {
    set(Person.CELLPHONE_PROP.get(), cellPhone);
    set(Person.PRIMARYPHONE_PROP.get(), PrimaryPhoneType.TC_MOBILE);
    return self();
  }

  public B withFirstName(String firstName) {
    set(Person.FIRSTNAME_PROP.get(), firstName);
    return self();
  }

  public B withFirstNameKanji(String firstNameKanji) {
    // The property is resolved by name from the Person type info at call time. If the entity has
    // no FirstNameKanji, the value is dropped without error.
    IColumnPropertyInfo fnField = (IColumnPropertyInfo) Person.TYPE.get().getTypeInfo_Entity().getProperty("FirstNameKanji");
    if (fnField != null) {
      set(fnField, firstNameKanji);
    }
    return (B) this;
  }

  public B withFormerName(String formerName) {
    set(Person.FORMERNAME_PROP.get(), formerName);
    return self();
  }

  public B withLastName(String lastName) {
    set(Person.LASTNAME_PROP.get(), lastName);
    return self();
  }

  public B withLastNameKanji(String lastNameKanji) {
    // Uses the same name lookup as withFirstNameKanji; without a LastNameKanji property the call
    // changes nothing.
    IColumnPropertyInfo lastNameField = (IColumnPropertyInfo) Person.TYPE.get().getTypeInfo_Entity().getProperty("LastNameKanji");
    if (lastNameField != null) {
      set(lastNameField, lastNameKanji);
    }
    return (B) this;
  }

  public B withMiddleName(String middleName) {
    set(Person.MIDDLENAME_PROP.get(), middleName);
    return self();
  }

  public B withPrefix(NamePrefix prefix) {
    set(Person.PREFIX_PROP.get(), prefix);
    return self();
  }

  public B withSuffix(NameSuffix suffix) {
    set(Person.SUFFIX_PROP.get(), suffix);
    return (B) this;
  }

  public B withParticle(String particle) {
    // Particle is also looked up by name and is skipped if the entity lacks it.
    IColumnPropertyInfo particleField = (IColumnPropertyInfo) Person.TYPE.get().getTypeInfo_Entity().getProperty("Particle");
    if (particleField != null) {
      set(particleField, particle);
    }
    return (B) this;
  }

  /**
   * Besides the first and last names, this writes Contact Name as the two joined by one space, so
   * A and B give A B.
   */
  public B withName(String first, String last) {
    set(Person.FIRSTNAME_PROP.get(), first);
    set(Person.LASTNAME_PROP.get(), last);
    set(Contact.NAME_PROP.get(), first + " " + last);
    return (B) this;
  }

  /**
   * Unlike withName, this leaves Contact Name untouched and sets the suffix instead.
   */
  public B withFullName(String first, String last, NameSuffix suffix) {
    set(Person.FIRSTNAME_PROP.get(), first);
    set(Person.LASTNAME_PROP.get(), last);
    set(Person.SUFFIX_PROP.get(), suffix);
    return (B) this;
  }

  /**
   * Both plain names are always set; each kanji value is written only if its property exists on
   * Person.
   */
  public B withFullNameKanji(String firstName, String lastName,
                             String firstNameKanji, String lastNameKanji) {
    set(Person.FIRSTNAME_PROP.get(), firstName);
    set(Person.LASTNAME_PROP.get(), lastName);
    IColumnPropertyInfo fnField = (IColumnPropertyInfo) Person.TYPE.get().getTypeInfo_Entity().getProperty("FirstNameKanji");
    if (fnField != null) {
      set(fnField, firstNameKanji);
    }
    IColumnPropertyInfo lastNameField = (IColumnPropertyInfo) Person.TYPE.get().getTypeInfo_Entity().getProperty("LastNameKanji");
    if (lastNameField != null) {
      set(lastNameField, lastNameKanji);
    }
    return (B) this;
  }

  public B withVendorType(VendorType vendorType) {
    set(Person.VENDORTYPE_PROP.get(), vendorType);
    return self();
  }

  public B withGender(GenderType gender) {
    set(Person.GENDER_PROP.get(), gender);
    return self();
  }

  public B withOccupation(String occupation) {
    set(Person.OCCUPATION_PROP.get(), occupation);
    return self();
  }
  
  public B withLicenseNumber(String licenseNumber) {
    set(Person.LICENSENUMBER_PROP.get(), licenseNumber);
    return self();
  }
  
  public B withLicenseState(Jurisdiction licenseState) {
    set(Person.LICENSESTATE_PROP.get(), licenseState);
    return self();
  }

  public B withMaritalStatus(MaritalStatus maritalStatus) {
    set(Person.MARITALSTATUS_PROP.get(), maritalStatus);
    return self();
  }

  /**
   * The dependent counts take boxed Integers, so null can be recorded for them.
   */
  public B withNumDependents(Integer numDependents) {
    set(Person.NUMDEPENDENTS_PROP.get(), numDependents);
    return self();
  }

  public B withNumDependentsU18(Integer numDependentsU18) {
    set(Person.NUMDEPENDENTSU18_PROP.get(), numDependentsU18);
    return self();
  }

  public B withNumDependentsU25(Integer numDependentsU25) {
    set(Person.NUMDEPENDENTSU25_PROP.get(), numDependentsU25);
    return self();
  }

  public B withTaxFilingStatus(TaxFilingStatusType taxFilingStatus) {
    set(Person.TAXFILINGSTATUS_PROP.get(), taxFilingStatus);
    return self();
  }
}
