// Stand-in for the platform's generated entity Person.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Person {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Person");
  StandInEntityType.Prop LASTNAME_PROP = new StandInEntityType.Prop("Person", "Lastname");
  StandInEntityType.Prop FIRSTNAME_PROP = new StandInEntityType.Prop("Person", "Firstname");
}
