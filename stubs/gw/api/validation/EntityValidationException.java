// Stand-in for the platform's failure of a commit's validation.
package gw.api.validation;

public class EntityValidationException extends RuntimeException {
  public EntityValidationException(String message) {
    super(message);
  }

  /** The option that also ignores this exception's problems; the stand-in validation reports no warnings to ignore. */
  public BundleValidationOption getBundleValidationOption(BundleValidationOption option) {
    return option;
  }
}
