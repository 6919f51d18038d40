// Stand-in for the platform's choice whether a commit validates its entities.
package gw.api.validation;

public enum BundleValidationOption {
  VALIDATE, NO_VALIDATION
}
