// Stand-in for the platform's WorkItemStatusType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class WorkItemStatusType extends StandInTypeKey<WorkItemStatusType> {
  public static final Supplier<StandInTypeList<WorkItemStatusType>> TYPE = StandInTypeList.ref(WorkItemStatusType.class);
  public static final WorkItemStatusType TC_AVAILABLE = new WorkItemStatusType("available");
  public static final WorkItemStatusType TC_CHECKEDOUT = new WorkItemStatusType("checkedout");
  public static final WorkItemStatusType TC_FAILED = new WorkItemStatusType("failed");

  private WorkItemStatusType(String code) {
    super(code);
  }
}
