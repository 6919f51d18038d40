// Stand-in for the platform's validation manager.
package com.elnovio.pl.system.validation;

import entity.Validatable;

import gw.api.validation.ValidationResult;

public interface ValidationManager {
  <T extends Validatable> ValidationResult validateBean(T bean, ValidationMethod<? super T> method);
}
