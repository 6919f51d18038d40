// Stand-in for the platform's generated entity LoadParameter.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface LoadParameter {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("LoadParameter");
}
