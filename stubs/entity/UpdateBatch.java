// Stand-in for the platform's generated entity UpdateBatch (a batch of contact updates).
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface UpdateBatch extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("UpdateBatch");
}
