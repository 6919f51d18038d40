// Stand-in for the platform's generated entity ContactSearchResult (the result of a contact search).
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ContactSearchResult extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactSearchResult");
}
