// Stand-in for the platform's WorkflowHandler typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class WorkflowHandler extends StandInTypeKey<WorkflowHandler> {
  public static final Supplier<StandInTypeList<WorkflowHandler>> TYPE = StandInTypeList.ref(WorkflowHandler.class);
  public static final WorkflowHandler TC_TEST = new WorkflowHandler("test");

  private WorkflowHandler(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static WorkflowHandler getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
