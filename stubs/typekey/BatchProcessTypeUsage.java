// Stand-in for the platform's BatchProcessTypeUsage typelist, the categories of batch processes; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class BatchProcessTypeUsage extends StandInTypeKey<BatchProcessTypeUsage> {
  public static final Supplier<StandInTypeList<BatchProcessTypeUsage>> TYPE = StandInTypeList.ref(BatchProcessTypeUsage.class);
  public static final BatchProcessTypeUsage TC_MAINTENANCEONLY = new BatchProcessTypeUsage("MaintenanceOnly");

  private BatchProcessTypeUsage(String code) {
    super(code);
  }
}
