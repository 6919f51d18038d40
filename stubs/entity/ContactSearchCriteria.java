// Stand-in for the platform's generated entity ContactSearchCriteria.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ContactSearchCriteria extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactSearchCriteria");

  void setMatchType(typekey.ContactMatchResultType value);

  void setContactSubtype(typekey.Contact value);
}
