/*
 * Registers the default data selectors for a perf run. These are selectors for the load command
 * ID, then person, company and address selectors sized by the given counts, with the person and
 * company selectors using the data set's phone and e-mail patterns. Last come speed and employment
 * classification selectors on the active DataGenContext.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.testharness.datagen.DataGenContext;

import entity.Address;
import entity.Company;
import entity.Person;

public class PLDatagenSelectorUtil {

  public static void addDefaultSelectors(PerfDataSetDefBase dataSetDef, int personCount, int companyCount, int addressCount) {
    DatagenSelectorUtil.addNullSelectorsForLoadCommandID();
    DatagenSelectorUtil.addPersonDataSelectors(Person.TYPE.get(), dataSetDef.getPhoneNumberPattern(), dataSetDef.getEMailAddressPattern(), personCount);
    DatagenSelectorUtil.addCompanyDataSelectors(Company.TYPE.get(), dataSetDef.getPhoneNumberPattern(), dataSetDef.getEMailAddressPattern(), companyCount);
    DatagenSelectorUtil.addAddressDataSelectors(Address.TYPE.get(), addressCount);

    DatagenSelectorUtil.addSpeedDataSelector(DataGenContext.getActiveContext());
    DatagenSelectorUtil.addEmploymentClassificationDataSelector(DataGenContext.getActiveContext());
  }
}
