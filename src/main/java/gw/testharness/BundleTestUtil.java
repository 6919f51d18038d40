package gw.testharness;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;

import gw.api.validation.BundleValidationOption;
import gw.api.validation.EntityValidationException;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;

/**
 * Contains utility methods to assist tests in dealing with Bundles.
 */
@PublishInGosu
public class BundleTestUtil {
  /**
   * Not meant to be instantiated; all methods are static.
   */
  private BundleTestUtil() {

  }

  /**
   * Causes the given bundle to ignore subsequent errors of the type given in a direct call to Bundle.commit().
   * Note that the bundle object returned by this method may be the same instance as that passed in.
   */
  public static Bundle ignoreValidationWarning(Bundle bundle, EntityValidationException eve) {
    // Only checked when assertions are enabled; without them, the cast below throws
    // ClassCastException for any other Bundle type.
    assert bundle instanceof EntityBundleImpl;
    EntityBundleImpl bi = (EntityBundleImpl) bundle;
    BundleValidationOption vo = bi.getCommitOptions().getValidationOption();
    // The new option is derived from the current one, so earlier settings carry forward and
    // repeated calls build on each other.
    bi.getCommitOptions().setValidationOption(eve.getBundleValidationOption(vo));
    // Returns the same bundle object that was passed in, now with its commit options changed.
    return bi;
  }

  public static EntityBundleImpl makeNonValidatingBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    // Validation off is only reachable through the internal friend accessor, not through the
    // public BundleValidationOption factories.
    bundle.getCommitOptions().setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
    return bundle;
  }

  public static EntityBundleImpl makeFullyValidatingBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.getCommitOptions().setValidationOption(BundleValidationOption.validateErrorsAndWarnings());
    return bundle;
  }

  public static EntityBundleImpl makeErrorsValidatingBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.getCommitOptions().setValidationOption(BundleValidationOption.validateErrorsOnly());
    return bundle;
  }

  /**
   * Returns the specified bundle as the concrete implementation. If the given bundle is not an instance of
   * EntityBundleImpl this will throw a ClassCastException
   */
  public static EntityBundleImpl getUnsafeBundle(Bundle bundle) {
    // Casts the result of getBundle() rather than the argument, so a wrapper that returns an
    // EntityBundleImpl also passes.
    return (EntityBundleImpl) bundle.getBundle();
  }
}
