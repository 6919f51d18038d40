// Stand-in for the platform's generated entity Attribute.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.UserAttributeType;

public interface Attribute extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Attribute");
  StandInEntityType.Prop ACTIVE_PROP = new StandInEntityType.Prop("Attribute", "Active");
  StandInEntityType.Prop DESCRIPTION_PROP = new StandInEntityType.Prop("Attribute", "Description");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Attribute", "Name");
  StandInEntityType.Prop TYPE_PROP = new StandInEntityType.Prop("Attribute", "Type");

  Boolean getActive();

  String getDescription();

  String getName();

  UserAttributeType getType();
}
