// Stand-in for the platform's cache of the permissions of users, a dependency started and stopped with the server.
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.Startable;

public interface PermissionCache extends Startable {
}
