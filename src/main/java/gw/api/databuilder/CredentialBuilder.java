/*
 * Builds Credential test entities: each builder starts with a username drawn from a generator
 * shared by every instance and a hashed default password, and the with and as methods overwrite
 * those properties before create.
 */
package gw.api.databuilder;

import com.elnovio.commons.util.CryptUtil;

import entity.Credential;

import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class CredentialBuilder extends DataBuilder<Credential, CredentialBuilder> {
  /**
   * Static, so all CredentialBuilder instances draw their usernames from one sequence.
   */
  private static final SequentialStringGenerator USERNAME_GENERATOR = new SequentialStringGenerator("user");

  public CredentialBuilder() {
    super(Credential.TYPE.get());
    withUserName(USERNAME_GENERATOR);

    // Predictable default password, the same on every run.
    withPassword("gw");
  }

  public CredentialBuilder withUserName(ValueGenerator userName) {
    set(Credential.USERNAME_PROP.get(), userName);
    return this;
  }

  public CredentialBuilder withUserName(String userName) {
    set(Credential.USERNAME_PROP.get(), userName);
    return this;
  }

  /**
   * Takes plain text and stores only its hash; a later call replaces the constructor's default.
   */
  public CredentialBuilder withPassword(String password) {
    set(Credential.PASSWORD_PROP.get(), CryptUtil.getSharedInstance().hashPasswordString(password));
    return this;
  }

  public CredentialBuilder asInactive() {
    set(Credential.ACTIVE_PROP.get(), Boolean.valueOf(false));
    return this;
  }  
  
  public CredentialBuilder withLockDate(Date lockDate) {
    set(Credential.LOCKDATE_PROP.get(), lockDate);
    return this;
  }  
  
  public CredentialBuilder withFailedTime(Date failedTime) {
    set(Credential.FAILEDTIME_PROP.get(), failedTime);
    return this;
  }
  
  /**
   * Writes the same property as asInactive, so whichever of the two runs last decides the value.
   */
  public CredentialBuilder withActiveStatus() {
  	set(Credential.ACTIVE_PROP.get(), Boolean.valueOf(true));
  	return this;
  }

}
