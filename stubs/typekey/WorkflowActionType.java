// Stand-in for the platform's WorkflowActionType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class WorkflowActionType extends StandInTypeKey<WorkflowActionType> {
  public static final Supplier<StandInTypeList<WorkflowActionType>> TYPE = StandInTypeList.ref(WorkflowActionType.class);
  public static final WorkflowActionType TC_STEP = new WorkflowActionType("step");
  public static final WorkflowActionType TC_BRANCH = new WorkflowActionType("branch");

  private WorkflowActionType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static WorkflowActionType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
