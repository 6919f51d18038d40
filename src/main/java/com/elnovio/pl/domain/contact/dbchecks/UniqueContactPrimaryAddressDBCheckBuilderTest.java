/*
 * Checks the unique primary address integrity check by saving entities to staging tables and
 * counting the errors it reports. beforeMethod builds a new bundle holding one person whose
 * primary address is _address. Each test then adds a second person to that same bundle before
 * saving and running the checks. A second person with its own address gives no errors, while
 * sharing _address yields two.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.testharness.datagen.GenContacts;

import entity.Address;
import entity.Person;

import gw.api.webservice.tableImport.TableImportResult;
import gw.pl.persistence.core.Bundle;
import gw.testharness.ImportSampleData;
import gw.testharness.ServerTest;
import gw.testharness.StagingTablesUtil;
import gw.testharness.TestBase;

import junit.framework.Test;

/**
 * Testcase for the special DBCheck type {@link UniqueContactPrimaryAddressDBCheckBuilder}
 * 
 */
@ServerTest
@ImportSampleData
public class UniqueContactPrimaryAddressDBCheckBuilderTest
        extends TestBase
{  

  /**
   * Shared primary address from beforeMethod; tests also use its getBundle() to reach the bundle
   * that holds the first person.
   */
  private Address _address;

  public UniqueContactPrimaryAddressDBCheckBuilderTest(String strTestName)
  {
    super(strTestName);
  }
  
  @Override
  protected void beforeMethod()
    throws Exception
  {
    super.beforeMethod();

    Bundle bundle = new EntityBundleImpl();
    
    _address = new Address(bundle);

    Person person = GenContacts.genPerson("Joe", "Schmoe", bundle);
    person.setPrimaryAddress(_address);
  }

  /**
   * @test
   */
  public void testIntegrityCheckPasses() throws Exception
  {
    // A separate Address gives the second person a distinct primary address, which is the passing
    // case.
    Address address = new Address(_address.getBundle());

    Person person = GenContacts.genPerson("Joe", "Schmoe", _address.getBundle());
    person.setPrimaryAddress(address);

    //save my two entities to staging tables
    StagingTablesUtil.saveBundleToStagingTables(_address.getBundle(), true);

    //verify that these particular integrity checks have passed.
    TableImportResult result = StagingTablesUtil.runIntegrityChecksOnStagingTables(false);

    assertEquals("Should pass integrity checks when Contacts have different addresses.", 0, result.getNumErrors());
  }

  
  /**
   * @test
   */
  public void testIntegrityCheckFailsWithDuplicateAddress() throws Exception
  {
    Person person = GenContacts.genPerson("Joe", "Schmoe", _address.getBundle());
    // Reusing _address makes both persons share one primary address, which the check must reject.
    person.setPrimaryAddress(_address);

    //save my two entities to staging tables
    StagingTablesUtil.saveBundleToStagingTables(_address.getBundle(), true);

    //verify that these particular integrity checks have failed.
    TableImportResult result = StagingTablesUtil.runIntegrityChecksOnStagingTables(false);

    assertEquals("Should fail integrity checks when Contacts have same address.", 2, result.getNumErrors());
  }
  
  public static Test suite()
  {
    // Builds the JUnit suite for this class through the test base helper.
    return _suite(UniqueContactPrimaryAddressDBCheckBuilderTest.class);
  }
}
