// Stand-in for the platform's options of a commit: whether the entities are validated.
package com.elnovio.pl.system.transaction;

import gw.api.validation.BundleValidationOption;

public class CommitOptions {
  private final BundleValidationOption _validationOption = BundleValidationOption.VALIDATE;

  public BundleValidationOption getValidationOption() {
    return _validationOption;
  }
}
