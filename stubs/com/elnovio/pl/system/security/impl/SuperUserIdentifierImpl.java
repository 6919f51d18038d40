// Stand-in for the platform's identifier of the super user: the user "su" also runs the system services.
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.SuperUserIdentifier;

import entity.User;

import gw.pl.persistence.core.Key;

public class SuperUserIdentifierImpl implements SuperUserIdentifier {
  public static void init() {
    PLDependencies.setSuperUserIdentifier(new SuperUserIdentifierImpl());
  }

  public Key getSystemServicesUserId() {
    User user = PLDependencies.getUserFinder() == null ? null : PLDependencies.getUserFinder().findByCredentialName("su");
    return user == null ? null : user.getID();
  }
}
