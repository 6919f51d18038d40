// Stand-in for the platform's generated entity Contact.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Contact {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Contact");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Contact", "Name");
}
