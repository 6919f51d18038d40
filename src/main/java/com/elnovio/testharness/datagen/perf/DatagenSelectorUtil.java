/*
 * Static helpers that register value selectors on the active DataGenContext, either for one entity
 * field or for a whole data type. These selectors supply the patterned phones and emails,
 * resource-file names, sequential tax IDs and nulls used when entities are generated. Each helper
 * either fetches the active context itself or takes one as an argument, so a context must be
 * active before any call. The second initCommonSelectorsForDataGenContext ties them together:
 * LoadCommandID nulls first, then person, company and address fields. Some entries overlap, such
 * as the phone and email types that both the person and company helpers register.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.datagen.DataGenContext;
import com.elnovio.testharness.datagen.MultibyteConfig;
import com.elnovio.testharness.datagen.PatternedStringSelector;
import com.elnovio.testharness.datagen.RandomRangedIntSelector;
import com.elnovio.testharness.datagen.SimpleSelector;
import com.elnovio.testharness.datagen.TypeListSelector;

import entity.Address;
import entity.Company;
import entity.Person;

import gw.api.datagen.DatagenUtil;
import gw.datatype.IDataType;
import gw.entity.IEntityType;

import java.util.Set;

import typekey.AddressType;
import typekey.PrimaryPhoneType;

public class DatagenSelectorUtil
{
  /**
   * Adds common selectors.  Please use the other initCommonSelectorsForDataGenContext(...) method.
   */
  @Deprecated
  public static void initCommonSelectorsForDataGenContext(PerfDataSetDefBase dataSetDef, int numPersons,
      int numCompanies, int numAddresses) {
    // Reads the phone and email patterns from the data set definition and delegates, so dataSetDef
    // must not be null.
    initCommonSelectorsForDataGenContext(numPersons, numCompanies, numAddresses,
        dataSetDef.getPhoneNumberPattern(),  dataSetDef.getEMailAddressPattern());
  }

  public static void initCommonSelectorsForDataGenContext(int numPersons, int numCompanies, int numAddresses,
      String phoneNumberPattern, String eMailAddressPattern) {
    // The person and company counts size their sequential tax ID selectors, and the address count
    // sizes the address selector.
    addNullSelectorsForLoadCommandID();
    addPersonDataSelectors(Person.TYPE.get(), phoneNumberPattern, eMailAddressPattern, numPersons);
    addCompanyDataSelectors(Company.TYPE.get(), phoneNumberPattern, eMailAddressPattern, numCompanies);
    addAddressDataSelectors(Address.TYPE.get(), numAddresses);
  }
  
  public static void addNullSelectorsForLoadCommandID() {
    DataGenContext dgc = DataGenContext.getActiveContext();
    // One selector instance that yields null is shared by every loadable entity type.
    SimpleSelector selector = new SimpleSelector(null);
    Set<IEntityType> allEITs = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
    for (IEntityType entityType : allEITs) {
      IEntityTypeInternal eit = InternalMethods.asIEntityTypeInternal(entityType);
      // Only loadable entity types get the LoadCommandID selector; all other types are skipped and
      // left as they are.
      if (!eit.isLoadable()) {
          continue;
      }
      dgc.setDataSelectorForField(eit, "LoadCommandID", selector);
    }
  }

  public static void addAddressDataSelectors(IEntityType addressType, int dbSize) {
    DataGenContext dgc = DataGenContext.getActiveContext();
    // One AddressSelector instance, built with DatagenUtil.getRandom(), serves every address field
    // below except the second and third lines and the address type.
    AddressSelector addressSelector = new AddressSelector(dbSize, DatagenUtil.getRandom());
    dgc.setDataSelectorForField(addressType, "addressLine1", addressSelector);
    dgc.setDataSelectorForField(addressType, "city", addressSelector);
    dgc.setDataSelectorForField(addressType, "state", addressSelector);
    dgc.setDataSelectorForField(addressType, "postalCode", addressSelector);
    dgc.setDataSelectorForField(addressType, "country", addressSelector);
    dgc.setDataSelectorForField(addressType, "county", addressSelector);
    dgc.setDataSelectorForField(addressType, "addressLine2", new SimpleSelector(null));
    dgc.setDataSelectorForField(addressType, "addressLine3", new SimpleSelector(null));
    // The address type is drawn from the AddressType typelist rather than from the address
    // selector.
    dgc.setDataSelectorForField(addressType, "addressType", new TypeListSelector(AddressType.TYPE.get()));
    dgc.setDataSelectorForField(addressType, "geocodeStatus", addressSelector);
    dgc.setDataSelectorForField(addressType, "spatialPoint", addressSelector);
  }

  public static void addPersonDataSelectors(IEntityType personType, String phonePattern, String eMailAddressPattern,
      int dbSize) {
    DataGenContext dgc = DataGenContext.getActiveContext();

    // Phone and email selectors are registered by data type, so they cover any field of those
    // types, not only Person fields.
    addPhoneDataSelector(dgc, phonePattern);
    addEmailDataSelector(dgc, eMailAddressPattern);

    dgc.setDataSelectorForField(personType, "primaryphone", new TypeListSelector(PrimaryPhoneType.TYPE.get()));

    // In multibyte mode, firstname and lastname get a FuriganaSelector, which reads the bean's
    // FirstNameKanji or LastNameKanji value and picks a weighted kana for it. If that kanji is
    // unset or missing from the file, the result is an empty string.
    if (MultibyteConfig.isMultibyte()) {
      dgc.setDataSelectorForField(personType, "firstnamekanji", new FirstNameSelector());
      dgc.setDataSelectorForField(personType, "lastnamekanji",  new LastNameSelector());
      dgc.setDataSelectorForField(personType, "namekanji", new SimpleSelector(null));
      dgc.setDataSelectorForField(personType, "firstname",  new FuriganaSelector("firstnames_multibyte.txt"));
      dgc.setDataSelectorForField(personType, "lastname",  new FuriganaSelector("lastnames_multibyte.txt"));
    } else {
      dgc.setDataSelectorForField(personType, "firstname",  new FirstNameSelector());
      dgc.setDataSelectorForField(personType, "lastname",  new LastNameSelector());
      dgc.setDataSelectorForField(personType, "firstnamekanji", new SimpleSelector(null));
      dgc.setDataSelectorForField(personType, "lastnamekanji", new SimpleSelector(null));
      dgc.setDataSelectorForField(personType, "namekanji", new SimpleSelector(null));
    }
    
    // Middle name, prefix and suffix are nulled only in multibyte mode; otherwise this method sets
    // no selector for them.
    if (MultibyteConfig.isMultibyte()) {
      dgc.setDataSelectorForField(personType, "middlename", new SimpleSelector(null));
      dgc.setDataSelectorForField(personType, "prefix", new SimpleSelector(null));
      dgc.setDataSelectorForField(personType, "suffix", new SimpleSelector(null));
    }
    
    dgc.setDataSelectorForField(personType, "name", new SimpleSelector(null));
    dgc.setDataSelectorForField(personType, "taxID", new PersonTaxIDSequentialSelector(dbSize));
  }

  public static void addEmailDataSelector(DataGenContext dgc, String eMailAddressPattern) {
    // Targets the 60-character varchar type named Email, filled from the given pattern.
    dgc.setDataSelectorForDataType(PLDataTypes.varchar(60, "Email", null, null, null, null),
        new PatternedStringSelector(eMailAddressPattern));
  }

  public static void addPhoneDataSelector(DataGenContext dgc, String phonePattern) {
    // The four phone variants differ only in their country and extension property names. Each of
    // them, plus the plain phone type, gets its own selector built from the same pattern.
    IDataType faxPhone = PLDataTypes.phone(null, null, null, null, null, "FaxPhoneCountry", "FaxPhoneExtension");
    IDataType mobilePhone = PLDataTypes.phone(null, null, null, null, null, "CellPhoneCountry", "CellPhoneExtension");
    IDataType workPhone = PLDataTypes.phone(null, null, null, null, null, "WorkPhoneCountry", "WorkPhoneExtension");
    IDataType homePhone = PLDataTypes.phone(null, null, null, null, null, "HomePhoneCountry", "HomePhoneExtension");
    dgc.setDataSelectorForDataType(faxPhone, new PatternedStringSelector(phonePattern));
    dgc.setDataSelectorForDataType(mobilePhone, new PatternedStringSelector(phonePattern));
    dgc.setDataSelectorForDataType(workPhone, new PatternedStringSelector(phonePattern));
    dgc.setDataSelectorForDataType(homePhone, new PatternedStringSelector(phonePattern));
    dgc.setDataSelectorForDataType(PLDataTypes.phone(), new PatternedStringSelector(phonePattern));
  }

  public static void addSSNDataSelector(DataGenContext dgc) {
    dgc.setDataSelectorForDataType(PLDataTypes.ssn(), new PatternedStringSelector("###-##-####"));
  }

  public static void addCompanyDataSelectors(IEntityType companyType, String phonePattern, String eMailAddressPattern,
      int dbSize) {
    DataGenContext dgc = DataGenContext.getActiveContext();
    addPhoneDataSelector(dgc, phonePattern);
    addEmailDataSelector(dgc, eMailAddressPattern);
    if (MultibyteConfig.isMultibyte()) {
      dgc.setDataSelectorForField(companyType, "namekanji", new CompanyNameSelector());
      // FuriganaSelector's maxLen cuts kana company names to 60 characters; under the default map,
      // Name reads its kanji from NameKanji.
      dgc.setDataSelectorForField(companyType, "name", new FuriganaSelector("companynames_multibyte.txt", 60));
    } else {
      dgc.setDataSelectorForField(companyType, "name", new CompanyNameSelector());
      dgc.setDataSelectorForField(companyType, "namekanji", new SimpleSelector(null));
    }
    dgc.setDataSelectorForField(companyType, "taxID",       new CompanyTaxIDSequentialSelector(dbSize));
  }

  /**
   * Place names reuse the company-name lists in both modes and taxID is always null; unlike the
   * person and company helpers, this one takes no size.
   */
  public static void addPlaceDataSelectors(IEntityType placeType, String phonePattern, String eMailAddressPattern) {
    DataGenContext dgc = DataGenContext.getActiveContext();
    addPhoneDataSelector(dgc, phonePattern);
    addEmailDataSelector(dgc, eMailAddressPattern);
    CompanyNameSelector companyNameSelector = new CompanyNameSelector();
    dgc.setDataSelectorForField(placeType, "name", companyNameSelector);
    dgc.setDataSelectorForField(placeType, "taxID",        new SimpleSelector(null));
  }

  public static void addSpeedDataSelector(DataGenContext dgc) {
    // Speed values come from a random integer selector bounded by 0 and 1000.
    dgc.setDataSelectorForDataType(PLDataTypes.speed(), new RandomRangedIntSelector(0, 1000));
  }

  public static void addEmploymentClassificationDataSelector(DataGenContext dgc) {
    dgc.setDataSelectorForDataType(PLDataTypes.employmentclassification(), new PatternedStringSelector("######"));
  }
}
