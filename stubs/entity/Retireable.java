// Stand-in for the platform's Retireable delegate: an entity that is retired instead of deleted.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

public interface Retireable extends KeyableBean {
  StandInEntityType.DynProp RETIRED_DYNPROP = new StandInEntityType.DynProp("Retired");

  boolean isRetired();
}
