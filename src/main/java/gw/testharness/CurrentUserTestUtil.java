package gw.testharness;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.GWRunnable;

/**
 * Current user is held in the service token on the common dependencies.
 */
@PublishInGosu
public class CurrentUserTestUtil {
  private CurrentUserTestUtil(){
  }

  public static void runAs(User user, GWRunnable block) {
    // The user must already have an ID; a null User throws NullPointerException here, while a null
    // Key is accepted.
    runAs((Key) user.getID(), block);
  }

  public static void runAs(Key user, GWRunnable block) {
    // A null key is allowed and runs the block with no current user.
    ArgCheck.satisfiesCriteria(user == null || !user.isTemporary(), "Cannot set the current user to a temporary user. " +
        "The user must exist in the database.");
    ServiceToken originalServiceToken = PLDependencies.getCommonDependencies().getServiceToken();
    ServiceToken newServiceToken = createServiceToken(user);
    try {
      PLDependencies.getCommonDependencies().setServiceToken(newServiceToken);
      // Checked exceptions from the block come back wrapped in RuntimeException.
      block.run();
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      // The earlier token is always restored, even when the block throws.
      PLDependencies.getCommonDependencies().setServiceToken(originalServiceToken);
    }
  }

  public static void runAsSystemUser(GWRunnable block){
    runAs(PLDependencies.getUserFinder().findSystemUser(), block);
  }

  public static void setCurrentUser(User user) {
    setCurrentUser(user.getID());
  }

  /**
   * Sets the current user to the user specified by the given Key.
   *
   * Note: It is a good idea to always set the current user to something to ensure that you have the correct security
   * roles. However, be careful of the side affects that a null user has on the current time and languages preferences. In some
   * cases, the use of a null user can cause whole sections of code to be skipped since the current user may not have the proper
   * privileges.
   *
   * @param user a Key specifying the user
   */
  public static void setCurrentUser(Key user){
    // Replaces the token with no restore; a null key clears the current user.
    ServiceToken newServiceToken = createServiceToken(user);
    PLDependencies.getCommonDependencies().setServiceToken(newServiceToken);
  }

  public static ServiceToken createServiceToken(Key user) {
    // Example: a null key gives a null token rather than an error.
    return (user == null) ? null : PLDependencies.getServiceTokenManager().createAuthenticatedToken(user);
  }

  public static ServiceToken createServiceToken(User user) {
    return createServiceToken((Key) user.getID());
  }

  public static User getCurrentUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  public static void setCurrentUserToSystemUser() {
    setCurrentUser(PLDependencies.getUserFinder().findSystemUser());
  }
}
