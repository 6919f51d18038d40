// Stand-in for the platform's security manager: the permissions needed to see and change entities.
package com.elnovio.pl.system.security;

public interface GWSecurityManager {
}
