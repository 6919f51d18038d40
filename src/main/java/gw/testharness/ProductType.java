package gw.testharness;

/**
 * Kept only for ProductUnderTest values; prefer other ways to scope tests.
 */
@Deprecated
public enum ProductType {
  AB,
  BC,
  /**
   * ClaimCenter specific test case
   */
  CC,
  /**
   * PolicyCenter specific test case
   */
  PC,
  PH,
  /**
   * Purely Studio targeted test case
   */
  PX,
  TH,
  /**
   * Generic test case. Should generally work in any product context
   */
  ALL,
  /**
   * Test case where the product type is not known
   */
  Unknown
}
