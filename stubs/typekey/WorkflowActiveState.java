// Stand-in for the platform's WorkflowActiveState typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class WorkflowActiveState extends StandInTypeKey<WorkflowActiveState> {
  public static final Supplier<StandInTypeList<WorkflowActiveState>> TYPE = StandInTypeList.ref(WorkflowActiveState.class);
  public static final WorkflowActiveState TC_RUNNING = new WorkflowActiveState("running");
  public static final WorkflowActiveState TC_SUSPENDED = new WorkflowActiveState("suspended");

  private WorkflowActiveState(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static WorkflowActiveState getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
