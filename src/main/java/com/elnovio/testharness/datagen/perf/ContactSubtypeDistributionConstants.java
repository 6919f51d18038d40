/*
 * Public int constants for the minimum contact count per subtype. Every subtype has a minimum of 1
 * except company vendor, which has 0.
 */
package com.elnovio.testharness.datagen.perf;

public class ContactSubtypeDistributionConstants {

  // minimum number of contacts generated for each subtype
  public static final int PERSON_VENDOR_MINIMUM = 1;

  public static final int COMPANY_MINIMUM = 1;
  public static final int USER_CONTACT_MINIMUM = 1;
  public static final int LAW_FIRM_MINIMUM = 1;
  public static final int LEGAL_VENUE_MINIMUM = 1;
  public static final int ADJUDICATOR_MINIMUM = 1;
  public static final int AUTO_REPAIR_SHOP_MINIMUM = 1;
  public static final int MEDICAL_CARE_ORG_MINIMUM = 1;

  public static final int DOCTOR_MINIMUM = 1;
  public static final int PLACE_MINIMUM = 1;

  public static final int ATTORNEY_MINIMUM = 1;

  public static final int PERSON_MINIMUM = 1;

  /**
   * Zero, unlike the others, so this subtype may end up with no contacts at all.
   */
  public static final int COMPANY_VENDOR_MINIMUM = 0;
}
