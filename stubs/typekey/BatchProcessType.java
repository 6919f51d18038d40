// Stand-in for the platform's BatchProcessType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import gw.entity.TypeKey;

import java.util.Arrays;
import java.util.function.Supplier;

public final class BatchProcessType extends StandInTypeKey<BatchProcessType> {
  public static final Supplier<StandInTypeList<BatchProcessType>> TYPE = StandInTypeList.ref(BatchProcessType.class);
  public static final BatchProcessType TC_ARCHIVE = new BatchProcessType("Archive");
  public static final BatchProcessType TC_STAGINGTABLEIMPORT = new BatchProcessType("StagingTableImport");

  private BatchProcessType(String code) {
    super(code);
  }

  private static Supplier<BatchProcessType> constant(String code) {
    BatchProcessType typeKey = new BatchProcessType(code);
    return () -> typeKey;
  }

  /** The typekey of the code, or null. */
  public static BatchProcessType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  /** Whether the process is filed under the given category (a BatchProcessTypeUsage). */
  public boolean hasCategory(TypeKey category) {
    return Arrays.asList(getCategories()).contains(category);
  }
}
