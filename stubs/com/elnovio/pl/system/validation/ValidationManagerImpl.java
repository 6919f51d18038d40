// Stand-in for the platform's validation manager: the stand-in metadata declares no validation rules, so an entity
// validates without errors.
package com.elnovio.pl.system.validation;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Validatable;

import gw.api.validation.ValidationResult;

public class ValidationManagerImpl implements ValidationManager {
  public static void init() {
    PLDependencies.setValidationManager(new ValidationManagerImpl());
  }

  public <T extends Validatable> ValidationResult validateBean(T bean, ValidationMethod<? super T> method) {
    return new ValidationResult();
  }
}
