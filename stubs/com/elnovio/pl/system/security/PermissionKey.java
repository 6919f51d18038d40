// Stand-in for the platform's key of a permission on an entity.
package com.elnovio.pl.system.security;

public interface PermissionKey {
}
