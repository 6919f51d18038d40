// Stand-in for the platform's generated entity SystemParameter.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface SystemParameter {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("SystemParameter");
}
