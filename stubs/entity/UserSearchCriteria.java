// Stand-in for the platform's generated entity UserSearchCriteria.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface UserSearchCriteria extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("UserSearchCriteria");
}
