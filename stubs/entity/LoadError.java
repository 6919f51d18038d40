// Stand-in for the platform's generated entity LoadError.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface LoadError {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("LoadError");
}
