// Stand-in for the platform's finder of users.
package com.elnovio.pl.domain.community;

import entity.User;

public interface UserFinder {
  User findByCredentialName(String credentialName);
}
