// Stand-in for the platform's choice whether a commit validates its entities.
package gw.api.validation;

public enum BundleValidationOption {
  VALIDATE, NO_VALIDATION;

  /** The stand-in validation fails a commit on errors only, so both choices validate. */
  public static BundleValidationOption validateErrorsAndWarnings() {
    return VALIDATE;
  }

  public static BundleValidationOption validateErrorsOnly() {
    return VALIDATE;
  }
}
