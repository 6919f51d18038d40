/*
 * Accepts every list of beans and every validation option without checking anything or throwing,
 * so bundle validation always passes.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.validation.BundleBeanValidator;

import gw.api.validation.BundleValidationOption;

import java.util.List;

public class BundleBeanValidatorMock implements BundleBeanValidator {

  public void validateBeanDataTypes(List beansToValidate) {

  }

  @Override
  public void validateBeans(List beansToValidate, BundleValidationOption option) {
  }

}
