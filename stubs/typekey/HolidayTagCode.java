// Stand-in for the platform's HolidayTagCode typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class HolidayTagCode extends StandInTypeKey<HolidayTagCode> {
  public static final Supplier<StandInTypeList<HolidayTagCode>> TYPE = StandInTypeList.ref(HolidayTagCode.class);
  public static final HolidayTagCode TC_GENERAL = new HolidayTagCode("General");

  private HolidayTagCode(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static HolidayTagCode getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
