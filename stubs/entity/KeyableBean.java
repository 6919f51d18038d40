// Stand-in for the platform's KeyableBean: an entity with an ID and a public ID.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

public interface KeyableBean extends Bean, com.elnovio.commons.entity.Keyable {
  StandInEntityType.DynProp ID_DYNPROP = new StandInEntityType.DynProp("ID");
  StandInEntityType.DynProp PUBLICID_DYNPROP = new StandInEntityType.DynProp("PublicID");

  Key getID();

  String getPublicID();

  boolean isNew();

  IEntityType getIntrinsicType();

  /** Removes the entity when its bundle is committed. */
  default void remove() {
    getBundle().delete(this);
  }

  /** The properties set since the entity was read or last committed. */
  default java.util.List<gw.entity.IEntityPropertyInfo> getChangedProperties() {
    // Always throws here, unlike the platform entity, which lists the changed properties.
    throw new UnsupportedOperationException("This entity records no changes: " + this);
  }
}
