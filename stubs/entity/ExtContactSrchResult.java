// Stand-in for the platform's generated entity ExtContactSrchResult, the result of an external contact search.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ExtContactSrchResult extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ExtContactSrchResult");
}
