package gw.testharness;

/**
 * An enum type to provide parametric capability on the kind of FireTest desired.
 */
public enum FireTestMode {
  /**
   * CUSTOMER and DEV each select one kind of run; BOTH selects either.
   */
  CUSTOMER,
  DEV,
  BOTH
}
