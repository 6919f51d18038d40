// Stand-in for the platform's generated entity ContactUpdateResult (the result of submitted contact updates).
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ContactUpdateResult extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactUpdateResult");
}
