// Stand-in for the platform's WorkflowTriggerKey typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class WorkflowTriggerKey extends StandInTypeKey<WorkflowTriggerKey> {
  public static final Supplier<StandInTypeList<WorkflowTriggerKey>> TYPE = StandInTypeList.ref(WorkflowTriggerKey.class);
  public static final WorkflowTriggerKey TC_TEST = new WorkflowTriggerKey("test");

  private WorkflowTriggerKey(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static WorkflowTriggerKey getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
