package com.elnovio.testharness.datagen;

import com.elnovio.commons.util.CryptUtil;

import entity.Credential;
import entity.Group;
import entity.GroupUser;
import entity.Role;
import entity.User;
import entity.UserContact;
import entity.UserRole;

import gw.pl.persistence.core.Bundle;
import gw.pl.util.StaticInt;

import typekey.PrimaryPhoneType;

/**
 * Creates a sample adjuster user in the default root group.
 */
public class GenApplegate {
  /**
   * This builds the credential, contact, user and adjuster role in the given bundle, and adds the
   * user to the default root group with load factor 0.
   */
  public static User genApplegate(Bundle bundle) {
    Credential cred = new Credential(bundle);
    cred.setUserName("aapplegate");
    // Only the hashed form of the password is stored.
    cred.setPassword(CryptUtil.getSharedInstance().hashPasswordString("cc"));

    UserContact person = new UserContact(bundle);
    person.setEmailAddress1("aapplegate@insurer.example");
    person.setFirstName("Andy");
    person.setLastName("Applegate");
    person.setWorkPhone("213-555-8164");
    person.setPrimaryPhone(PrimaryPhoneType.TC_WORK.get());

    Role adjRole = DefaultData.instance().getDefaultAdjusterRole();

    User user = new User(bundle);
    user.setCredential(cred);
    user.setContact(person);

    addToRoles(user, adjRole);


    Group defaultRootGroup = DefaultData.instance().getDefaultRootGroup();
    // The root group from DefaultData may belong to another bundle. Only the reference returned by
    // add should be modified.
    defaultRootGroup = (Group) bundle.add(defaultRootGroup);
    addToUsers(defaultRootGroup, 0, user);

    return user;
  }

  /**
   * Adds the user to the specified role
   *
   * @param user the user
   * @param role the role
   */
  private static void addToRoles(User user, Role role) {
    UserRole ur = (UserRole) user.getBundle().newBeanInstance(UserRole.TYPE.get());
    ur.setRole(role);
    user.addToRoles(ur);
  }

  /**
   * Adds the specified user to the specified group.
   *
   * @param group      the group
   * @param loadFactor the priority of the user, within the group
   * @param user       The user to add to the group
   */
  private static void addToUsers(Group group, int loadFactor, User user) {
    GroupUser gu = (GroupUser) group.getBundle().newBeanInstance(GroupUser.TYPE.get());
    // The join entity is attached to the group first, then given its load factor and user.
    group.addToUsers(gu);
    gu.setLoadFactor(StaticInt.get(loadFactor));
    gu.setUser(user);
  }
}
