// Stand-in for the platform's generated entity InstrumentedWorkExecutor.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Exposes only the type reference and the work queue getter.
 */
public interface InstrumentedWorkExecutor extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("InstrumentedWorkExecutor");
  typekey.BatchProcessType getWorkQueueID();
}
