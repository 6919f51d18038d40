// Stand-in for the platform's finder of entity keys by public id.
package com.elnovio.pl.system.exim;

import gw.pl.persistence.core.Key;

public interface PublicIdFinder {
  /** The entity of the type with the public id, or null. */
  entity.KeyableBean findByPublicId(gw.entity.IEntityType type, String publicId);

  /** A public id and the key of the entity that has it. */
  class PublicIdKey {
    private final String _publicId;
    private final Key _key;

    public PublicIdKey(String publicId, Key key) {
      _publicId = publicId;
      _key = key;
    }

    public String getPublicId() {
      return _publicId;
    }

    public Key getKey() {
      return _key;
    }
  }
}
