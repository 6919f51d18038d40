// Stand-in for the platform's generated entity ProcessHistory.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ProcessHistory extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ProcessHistory");

  typekey.BatchProcessType getProcessType();

  java.util.Date getStartDate();
}
