// Stand-in for the platform's generated entity Note.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Note extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Note");
}
