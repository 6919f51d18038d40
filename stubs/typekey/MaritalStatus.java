// Stand-in for the platform's MaritalStatus typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class MaritalStatus extends StandInTypeKey<MaritalStatus> {
  public static final Supplier<StandInTypeList<MaritalStatus>> TYPE = StandInTypeList.ref(MaritalStatus.class);
  public static final MaritalStatus TC_SINGLE = new MaritalStatus("single");
  public static final MaritalStatus TC_MARRIED = new MaritalStatus("married");

  private MaritalStatus(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static MaritalStatus getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
