package gw.api.test;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.domain.archiving.impl.ArchiveReferenceTrackerImpl;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.testharness.v3.ServerTestFixture;

import entity.User;

import gw.pl.persistence.core.Key;

/**
 * Extend this class to construct a test case that requires server to have been started.
 */
public class ServerTestClass extends TestClass {
  protected ServerTestClass() {
    super();
  }

  protected ServerTestClass(String name) {
    super(name);
  }

  @Override
  protected void beforeClass() throws Exception
  {
    // Runs before the bundle is installed, so the service token and user are in place for anything
    // created afterwards.
    setUpCurrentUserIfNecessary();
    // Each class starts with a fresh entity bundle on this thread rather than one left behind by
    // an earlier test.
    ThreadLocalBundleProvider.set(new EntityBundleImpl());
  }

  @Override
  protected void afterClass() throws Exception {
    // The clock is restored first so a mutable clock set up by this class never leaks into the
    // next class, even when plugins were also swapped.
    ServerTestFixture.restoreSystemClock();
    restorePlugins();
    // Dropping the token makes the next class or method fall back to the super user through
    // setUpCurrentUserIfNecessary.
    PLDependencies.getCommonDependencies().setServiceToken(null);
  }

  @Override
  protected void beforeMethod() throws Exception {
    // Repeated per method because afterMethod clears the token, so every method starts
    // authenticated again.
    setUpCurrentUserIfNecessary();
    ThreadLocalBundleProvider.set(new EntityBundleImpl());
    ((ArchiveReferenceTrackerImpl) PLDependencies.getArchiveReferenceTracker()).resetArchiveReferenceTrackingInSyncCache();
  }

  @Override
  protected void afterMethod(Throwable possibleException) throws Exception {
    // Clearing the bundle here pairs with the fresh one set in beforeMethod, so no entities carry
    // over between methods.
    ThreadLocalBundleProvider.clear();
    PLDependencies.getCommonDependencies().setServiceToken(null);
  }

  /**
   * Sets the super user as the current user if there is no service token or no current user.
   */
  protected void setUpCurrentUserIfNecessary() {
    // Either a missing token or a token that resolves to no user is enough to reauthenticate as
    // the super user.
    if (PLDependencies.getCommonDependencies().getServiceToken() == null || PLDependencies.getCommonDependencies().getCurrentUser() == null) {
      setCurrentUserToSuperUser();
    }
  }

  protected void setCurrentUserToSuperUser() {
    // Looks up the user by the credential name "su"; the token is built from that user's key.
    User user = PLDependencies.getUserFinder().findByCredentialName("su");
    Key superuserId = user.getID();

    // Installing the token is what makes this user current for later calls that read the current
    // user.
    PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(superuserId));
  }

  ///////////////////////////////////////////////////////////////////////////
  // Some generally useful harness features for server tests.
  ///////////////////////////////////////////////////////////////////////////

  /**
   * This injects a modifiable SystemClock implementation for this class only.
   */
  protected final void setUpMutableSystemClock() {
    ServerTestFixture.setUpMutableSystemClock();
  }

  /**
   * Restores the database from a backup.
   */
  protected void restoreDBFromBackup() {
    ServerTestFixture.restoreDBFromBackup();
  }

  /**
   * This allows registering of a test plugin implementation for the duration of this class only.
   */
  final protected <T extends InternalPlugin> void registerPlugin(Class<T> pluginInterface, T implementation) {
    ServerTestFixture.registerPlugin(pluginInterface, implementation);
  }

  /**
   * Restores all plugins with registered implementations back to their normal ones.
   */
  final protected void restorePlugins() throws Exception {
    ServerTestFixture.restorePlugins();
  }
}
