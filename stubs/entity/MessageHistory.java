// Stand-in for the platform's generated entity MessageHistory: a message that was sent.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface MessageHistory extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("MessageHistory");
  StandInEntityType.Prop DESTINATIONID_PROP = new StandInEntityType.Prop("MessageHistory", "DestinationID");
}
