// Stand-in for the platform's generated entity LoadCommand.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface LoadCommand extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("LoadCommand");

  typekey.LoadCommandType getCommandType();
}
