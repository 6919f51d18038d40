// Stand-in for the platform's generated entity LoadInsertSelect.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface LoadInsertSelect {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("LoadInsertSelect");
}
