// Stand-in for the platform's finder of users.
package com.elnovio.pl.domain.community;

import entity.User;

import gw.pl.persistence.core.Key;

public interface UserFinder {
  User findByCredentialName(String credentialName);

  /** The key of the system user. */
  Key findSystemUser();
}
