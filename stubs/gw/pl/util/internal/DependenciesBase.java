// Stand-in for the platform's base of the dependency registries: a setter fails while the lock policy is locked.
package gw.pl.util.internal;

public class DependenciesBase {
  private static DependenciesLockPolicy _lockPolicy = () -> false;

  public static void setLockPolicy(DependenciesLockPolicy lockPolicy) {
    _lockPolicy = lockPolicy;
  }

  public static boolean locked() {
    return _lockPolicy.isLocked();
  }

  /** Returns the value to set after checking that the registries may be changed. */
  protected static <T> T checkUnlocked(T value) {
    if (locked()) {
      throw new IllegalStateException("The dependencies are locked while a test runs");
    }
    return value;
  }
}
