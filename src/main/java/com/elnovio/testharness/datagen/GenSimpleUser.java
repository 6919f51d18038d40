/*
 * Creates a ready-to-use test User with an active credential, a US English contact, user settings
 * and roles, and optionally makes it a member of a group. The shorter overloads supply defaults
 * (the adjuster role, the trusted role, an internal user, en_US locale, US country) and pass them
 * to the six-argument method, which builds every piece in the given bundle.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.commons.util.CryptUtil;

import entity.Credential;
import entity.Group;
import entity.GroupUser;
import entity.Role;
import entity.User;
import entity.UserContact;
import entity.UserRole;
import entity.UserSettings;

import gw.api.databuilder.UserContactBuilder;
import gw.pl.persistence.core.Bundle;

import typekey.Country;
import typekey.LanguageType;
import typekey.LocaleType;
import typekey.PhoneCountryCode;

public class GenSimpleUser extends AbstractDataGen {

  public static User genSimpleUserNoRole(Bundle bundle) {
    return genSimpleUser(null, new Role[0], bundle);
  }

  public static User genSimpleUser(Bundle bundle) {
    return genSimpleUser(null, new Role[] { DefaultData.instance().getDefaultAdjusterRole() }, bundle);
  }

  /**
   * If looking up either default role throws, the user is still created, just with no roles.
   */
  public static User genSimpleUser(Group group, Bundle bundle) {
    try {
      Role role = DefaultData.instance().getDefaultAdjusterRole();
      Role sensitive = DefaultData.instance().getTrustedRole();
      return genSimpleUser(group, new Role[] { role, sensitive }, bundle);
    }
    catch (Throwable t) {
      return genSimpleUser(group, new Role[0], bundle);
    }
  }

  public static User genSimpleUser(Group group, Role[] roles, Bundle bundle) {
    return genSimpleUser(group, roles, Boolean.valueOf(true), bundle);
  }

  public static User genSimpleUser(Group group, Role[] roles, Boolean internalUser, Bundle bundle) {
    return genSimpleUser(group, roles, internalUser, bundle, LocaleType.TC_EN_US.get(), Country.getTypeKey("US"));
  }

  public static User genSimpleUser(Group group, Role[] roles, Boolean internalUser, Bundle bundle, LocaleType locale, Country defaultCountry) {
    TestEntityPopulator tep = new TestEntityPopulator();

    Credential cred = (Credential) tep.newBeanInstance(bundle, Credential.TYPE.get());
    // Clears the lock and failure times and marks the credential active so the account starts
    // usable; the stored password is the CryptUtil hash of a fixed value.
    cred.setLockDate(null);
    cred.setFailedTime(null);
    cred.setActive(Boolean.TRUE);
    cred.setPassword(CryptUtil.getSharedInstance().hashPasswordString("cc"));
    bundle.add(cred);

    UserContact person = new UserContactBuilder().create(bundle);
    person.setPrimaryLanguage(LanguageType.getTypeKey("en_US"));
    person.setPrimaryLocale(LocaleType.TC_EN_US.get());
    person.setWorkPhoneCountry(PhoneCountryCode.TC_US.get());
    person.setHomePhoneCountry(PhoneCountryCode.TC_US.get());
    person.setCellPhoneCountry(PhoneCountryCode.TC_US.get());
    person.setFaxPhoneCountry(PhoneCountryCode.TC_US.get());

    User user = (User) tep.newBeanInstance(bundle, User.TYPE.get());
    user.setLanguage(LanguageType.getTypeKey("en_US"));
    user.setLocale(locale);
    user.setDefaultCountry(defaultCountry);
    user.setDefaultPhoneCountry(PhoneCountryCode.TC_US.get());
    user.setUserSettings(new UserSettings(bundle));
    user.setCredential(cred);
    user.setContact(person);

    // internalUser is unboxed here, so a null argument throws NullPointerException; true makes the
    // user internal and false external.
    user.setExternalUser(!internalUser);

    user.setSystemUserType(null);

    // Each role gets its own UserRole created in the user's bundle; an empty array leaves the user
    // with no roles.
    for (Role role : roles) {
      UserRole ur = (UserRole) user.getBundle().newBeanInstance(UserRole.TYPE.get());
      ur.setRole(role);
      user.addToRoles(ur);
    }

    if (group != null) {
      // A group that already has a persisted (non-temporary) ID is reloaded into this bundle, and
      // the result of bundle.add is used from then on, so the membership and the organization come
      // from the group as held by the user's bundle.
      if (group.getID() != null && !group.getID().isTemporary()) {
        group = (Group)bundle.loadBean(group.getID());
      }
      group = (Group) bundle.add(group);
      user.setOrganization(group.getOrganization());
      
      // The new membership is a plain member, not a manager, with a load factor of 100.
      GroupUser gu = (GroupUser) group.getBundle().newBeanInstance(GroupUser.TYPE.get());
      gu.setMember(Boolean.TRUE);
      gu.setManager(Boolean.FALSE);
      gu.setTextField1(null);
      gu.setTextField2(null);
      gu.setTextField3(null);
      gu.setUser(user);
      gu.setLoadFactorType(null);
      group.addToUsers(gu);
      gu.setLoadFactor(100);
    }
    return user;
  }

}
