package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.ContactSearchCriteria;
import entity.ExtContactSrchResult;

import gw.plugin.contact.IContactSearchAdapter;

/**
 * Implements a ContactSearchAdapter Plugin that simulates a failing external query.
 * This mock implementation can be configured to throw an exception or return null for testing
 * purposes.
 */
public class TestFailingContactSearchAdapter implements IContactSearchAdapter {

  /**
   * These codes are public and not final, so a test could reassign them and change how
   * searchContacts compares.
   */
  public static int FAILURETYPE_NULL = 0;
  public static int FAILURETYPE_RUNTIMEEXCEPTION = 1;
  private int failureType;

  public void setFailureType(int failureType) {
    this.failureType = failureType;
  }
  
  /**
   * {@inheritDoc}
   */
  public ExtContactSrchResult searchContacts(ContactSearchCriteria criteria) throws XMLDataConversionException {
    // Any failure type other than the exception code gives a null result, including unknown
    // values.
    if (failureType == FAILURETYPE_NULL) {
       return null;
    }
    else if (failureType == FAILURETYPE_RUNTIMEEXCEPTION) {
      // Thrown unchecked, so it is not the declared XMLDataConversionException.
      throw new RuntimeException();
    }
    else {
      return null;
      
    }
  }

}
