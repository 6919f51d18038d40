// Stand-in for the platform's generated entity AttributeUser.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

import typekey.State;

public interface AttributeUser extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("AttributeUser");
  StandInEntityType.Prop ATTRIBUTE_PROP = new StandInEntityType.Prop("AttributeUser", "Attribute");
  StandInEntityType.Prop STATE_PROP = new StandInEntityType.Prop("AttributeUser", "State");
  StandInEntityType.Prop VALUE_PROP = new StandInEntityType.Prop("AttributeUser", "Value");

  Attribute getAttribute();

  State getState();

  Integer getValue();

  User getUser();
}
