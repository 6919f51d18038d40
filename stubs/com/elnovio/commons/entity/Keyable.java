// Stand-in for the platform's object with a key.
package com.elnovio.commons.entity;

import gw.pl.persistence.core.Key;

public interface Keyable {
  Key getID();
}
