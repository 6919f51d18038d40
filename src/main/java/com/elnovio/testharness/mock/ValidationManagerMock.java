/*
 * Validation manager for tests that returns preset validation results keyed by bean ID. init
 * installs a new instance and returns it so a test can seed results before running code.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.validation.ValidationManager;
import com.elnovio.pl.system.validation.ValidationMethod;

import entity.KeyableBean;
import entity.Validatable;

import gw.api.validation.ValidationResult;
import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.Map;

public class ValidationManagerMock implements ValidationManager {
  private Map<Key, ValidationResult> _validationResults = new HashMap<Key, ValidationResult>();

  public static ValidationManagerMock init() {
    ValidationManagerMock instance = new ValidationManagerMock();
    PLDependencies.setValidationManager(instance);

    return instance;
  }

  /**
   * The bean is cast to KeyableBean to get its ID, and the method argument is not used; an ID with
   * no seeded result gets a new, empty ValidationResult on each call.
   */
  public <T extends Validatable> ValidationResult validateBean(T bean, ValidationMethod<? super T> method) {
    if (_validationResults.containsKey(((KeyableBean)bean).getID()))
      return _validationResults.get(((KeyableBean)bean).getID());
    else
      return new ValidationResult();
  }

  public void setValidationResult(Key id, ValidationResult vr) {
    // Replaces any result stored earlier for the same ID.
    _validationResults.put(id, vr);
  }

  public void clearFlags() {
    // Removes all seeded results, so every bean gets empty results again.
    _validationResults.clear();
  }
}
