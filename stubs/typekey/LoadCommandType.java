// Stand-in for the platform's LoadCommandType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class LoadCommandType extends StandInTypeKey<LoadCommandType> {
  public static final Supplier<StandInTypeList<LoadCommandType>> TYPE = StandInTypeList.ref(LoadCommandType.class);
  public static final LoadCommandType TC_ZONESOURCELOADED = new LoadCommandType("zonesourceloaded");
  public static final LoadCommandType TC_SOURCELOADED = new LoadCommandType("sourceloaded");
  public static final LoadCommandType TC_INTEGRITYCHECKED = new LoadCommandType("integritychecked");
  public static final LoadCommandType TC_STAGINGCLEARED = new LoadCommandType("stagingcleared");

  private LoadCommandType(String code) {
    super(code);
  }

  private static Supplier<LoadCommandType> constant(String code) {
    LoadCommandType typeKey = new LoadCommandType(code);
    return () -> typeKey;
  }

  /** The typekey of the code, or null. */
  public static LoadCommandType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
