// Stand-in for the platform's Extractable delegate: an entity that archiving can extract, with its archive partition.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

public interface Extractable extends KeyableBean {
  StandInEntityType.DynProp ARCHIVEPARTITION_DYNPROP = new StandInEntityType.DynProp("ArchivePartition");
}
