// Stand-in for the platform's generated entity ContactRelationshipSpec (the contact relationships to retrieve).
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ContactRelationshipSpec extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ContactRelationshipSpec");
}
