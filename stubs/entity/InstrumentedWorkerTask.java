// Stand-in for the platform's generated entity InstrumentedWorkerTask.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Declares the Exceptions handle and getters for the exception count and the owning executor.
 */
public interface InstrumentedWorkerTask extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("InstrumentedWorkerTask");
  StandInEntityType.Prop EXCEPTIONS_PROP = new StandInEntityType.Prop("InstrumentedWorkerTask", "Exceptions");

  InstrumentedWorkExecutor getInstrumentedWorkExecutor();

  Integer getExceptions();
}
