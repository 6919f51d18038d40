// Stand-in for the platform's VacationStatusType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class VacationStatusType extends StandInTypeKey<VacationStatusType> {
  public static final Supplier<StandInTypeList<VacationStatusType>> TYPE = StandInTypeList.ref(VacationStatusType.class);
  public static final VacationStatusType TC_ATWORK = new VacationStatusType("atwork");
  public static final VacationStatusType TC_ONVACATION = new VacationStatusType("onvacation");

  private VacationStatusType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static VacationStatusType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
