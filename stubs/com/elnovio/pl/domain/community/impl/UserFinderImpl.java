// Stand-in for the platform's finder of users: the stand-in server knows its super user "su" only.
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.system.dependency.PLDependencies;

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

  private void add(final String credentialName) {
    final IEntityType type = StandInEntityType.named("User");
    final Key id = new Key(type, _users.size() + 1);
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();
    fields.put("CredentialName", credentialName);
    _users.put(credentialName, new User() {
      public Key getID() {
        return id;
      }

      public String getPublicID() {
        return "default_data:" + id.getValue();
      }

      public boolean isNew() {
        return false;
      }

      public boolean isUnrestrictedUser() {
        return SUPER_USER.equals(credentialName);
      }

      public IEntityType getIntrinsicType() {
        return type;
      }

      public gw.pl.persistence.core.Bundle getBundle() {
        return null;
      }

      public Object getFieldValue(gw.lang.reflect.IPropertyInfo property) {
        return fields.get(property.getName());
      }

      public void setFieldValue(gw.lang.reflect.IPropertyInfo property, Object value) {
        fields.put(property.getName(), value);
      }

      @Override
      public String toString() {
        return credentialName;
      }
    });
  }
}
