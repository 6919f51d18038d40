// Stand-in for the platform's cache of the groups of each user, a dependency started and stopped with the server.
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.dependency.Startable;

public interface UserGroupCache extends Startable {
}
