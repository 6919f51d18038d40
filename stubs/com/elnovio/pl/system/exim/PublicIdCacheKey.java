// Stand-in for the platform's key of an entity by its type and public id.
package com.elnovio.pl.system.exim;

import gw.entity.IEntityType;

import java.util.Objects;

public class PublicIdCacheKey {
  private final IEntityType _type;
  private final String _publicId;

  public PublicIdCacheKey(IEntityType type, String publicId) {
    _type = type;
    _publicId = publicId;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PublicIdCacheKey && Objects.equals(((PublicIdCacheKey) o)._type, _type)
            && Objects.equals(((PublicIdCacheKey) o)._publicId, _publicId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_type, _publicId);
  }
}
