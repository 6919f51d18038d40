// Stand-in for the platform's options of a commit: whether the entities are validated, and what else the commit skips.
package com.elnovio.pl.system.transaction;

import gw.api.validation.BundleValidationOption;

public class CommitOptions {
  private BundleValidationOption _validationOption = BundleValidationOption.VALIDATE;
  private boolean _ignoreMessageGeneration;
  private boolean _allowReadOnlyBeanChanges;
  private boolean _ignorePreUpdateRules;
  private boolean _ignoreBeanChangeEvents;
  private int _maxRetryCount;

  /** Whether the commit makes no integration messages for its changes. */
  public boolean isIgnoreMessageGeneration() {
    return _ignoreMessageGeneration;
  }

  public void setIgnoreMessageGeneration(boolean ignoreMessageGeneration) {
    _ignoreMessageGeneration = ignoreMessageGeneration;
  }

  public BundleValidationOption getValidationOption() {
    return _validationOption;
  }

  public void setValidationOption(BundleValidationOption validationOption) {
    _validationOption = validationOption;
  }

  public void setAllowReadOnlyBeanChanges(boolean allowReadOnlyBeanChanges) {
    _allowReadOnlyBeanChanges = allowReadOnlyBeanChanges;
  }

  public void setIgnorePreUpdateRules(boolean ignorePreUpdateRules) {
    _ignorePreUpdateRules = ignorePreUpdateRules;
  }

  public void setIgnoreBeanChangeEvents(boolean ignoreBeanChangeEvents) {
    _ignoreBeanChangeEvents = ignoreBeanChangeEvents;
  }

  /** How often a commit that failed on a concurrent change is tried again. */
  public void setMaxRetryCount(int maxRetryCount) {
    _maxRetryCount = maxRetryCount;
  }
}
