// Stand-in for the platform's generated entity Message: an outgoing integration message.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Message extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Message");
  StandInEntityType.Prop DESTINATIONID_PROP = new StandInEntityType.Prop("Message", "DestinationID");
  StandInEntityType.Prop STATUS_PROP = new StandInEntityType.Prop("Message", "Status");
}
