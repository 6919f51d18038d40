// Stand-in for the platform's finder of users: the stand-in server knows its super user "su" only.
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import entity.User;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserFinderImpl implements UserFinder {
  public static final String SUPER_USER = "su";

  private final Map<String, User> _users = new LinkedHashMap<String, User>();

  public UserFinderImpl() {
    add(SUPER_USER);
  }

  public static void init() {
    PLDependencies.setUserFinder(new UserFinderImpl());
  }

  public User findByCredentialName(String credentialName) {
    return _users.get(credentialName);
  }

  /** The system user is the super user. */
  public Key findSystemUser() {
    return _users.get(SUPER_USER).getID();
  }

  /** The user of the key, or null. */
  public User findByID(Key id) {
    for (User user : _users.values()) {
      if (user.getID().equals(id)) {
        return user;
      }
    }
    return null;
  }

  /** The user is read only, as an entity read from the database is. */
  private void add(final String credentialName) {
    IEntityType type = StandInEntityType.named("User");
    Key id = new Key(type, _users.size() + 1);
    EntityRow row = new EntityRow(type);
    row.setValue("ID", id);
    row.setValue("PublicID", "default_data:" + id.getValue());
    row.setValue("CredentialName", credentialName);
    row.setValue("UnrestrictedUser", SUPER_USER.equals(credentialName));
    _users.put(credentialName, (User) BeanProxy.newBeanInstanceForRead(row));
  }

  /** The users sharing a group with the given one: the stand-in server has no groups. */
  public gw.api.database.IQueryBeanResult<User> findUsersSharingGroupsWithUser(Key currentUserKey) {
    return new com.elnovio.pl.system.database.EmptyQueryProcessor<User>(User.TYPE.get());
  }
}
