// Stand-in for the platform's generated entity ContactFindMatchResult (the result of a definitive contact match).
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ContactFindMatchResult extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactFindMatchResult");
}
