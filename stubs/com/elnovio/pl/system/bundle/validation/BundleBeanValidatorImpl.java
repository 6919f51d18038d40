// Stand-in for the platform's validator of the entities of a commit: each goes through the validation manager, and an
// error fails the commit.
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Validatable;

import gw.api.validation.BundleValidationOption;
import gw.api.validation.ValidationResult;

import java.util.List;

public class BundleBeanValidatorImpl implements BundleBeanValidator {
  public void validateBeans(List beansToValidate, BundleValidationOption option) {
    if (PLDependencies.getValidationManager() == null) {
      return;
    }
    for (Object bean : beansToValidate) {
      ValidationResult result = PLDependencies.getValidationManager().validateBean((Validatable) bean, null);
      if (result != null && result.hasErrors()) {
        throw new DisplayableEntityValidationException(bean + ": " + result.getErrors());
      }
    }
  }
}
