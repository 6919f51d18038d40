// Stand-in for the platform's generated entity ArchiveWorkItem, the work item of the archive work queue.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ArchiveWorkItem extends WorkItem {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ArchiveWorkItem");
}
