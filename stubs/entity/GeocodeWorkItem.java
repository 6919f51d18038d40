// Stand-in for the platform's generated entity GeocodeWorkItem, the work item of the geocode work queue.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface GeocodeWorkItem extends WorkItem {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("GeocodeWorkItem");
}
