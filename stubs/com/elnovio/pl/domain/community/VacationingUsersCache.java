// Stand-in for the platform's cache of the users on vacation, a dependency started and stopped with the server.
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.dependency.Startable;

import gw.pl.persistence.core.Key;

public interface VacationingUsersCache extends Startable {
  /** The users on vacation whom the given user backs up. */
  Key[] getVacationingUsers(Key forUserID);
}
