// Stand-in for the platform's validator of the entities of a commit.
package com.elnovio.pl.system.bundle.validation;

import gw.api.validation.BundleValidationOption;

import java.util.List;

public interface BundleBeanValidator {
  void validateBeans(List beansToValidate, BundleValidationOption option);
}
