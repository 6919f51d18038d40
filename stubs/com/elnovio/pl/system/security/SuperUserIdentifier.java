// Stand-in for the platform's identifier of the super user and the system services user.
package com.elnovio.pl.system.security;

import gw.pl.persistence.core.Key;

public interface SuperUserIdentifier {
  Key getSystemServicesUserId();
}
