// Stand-in for the platform's internal access to a commit's validation option.
package com.elnovio.pl.system.bundle.validation;

import gw.api.validation.BundleValidationOption;

public class BundleValidationOptionInternalAccess {
  public static final Accessor FRIEND_ACCESSOR = new Accessor();

  public static class Accessor {
    public Accessor access() {
      return this;
    }

    /** The option of a commit that validates nothing. */
    public BundleValidationOption validateNothing() {
      return BundleValidationOption.NO_VALIDATION;
    }

    public boolean shouldValidate(BundleValidationOption option) {
      return option == BundleValidationOption.VALIDATE;
    }
  }
}
