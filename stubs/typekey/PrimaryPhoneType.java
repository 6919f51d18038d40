// Stand-in for the platform's PrimaryPhoneType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class PrimaryPhoneType extends StandInTypeKey<PrimaryPhoneType> {
  public static final Supplier<StandInTypeList<PrimaryPhoneType>> TYPE = StandInTypeList.ref(PrimaryPhoneType.class);
  public static final PrimaryPhoneType TC_WORK = new PrimaryPhoneType("work");
  public static final PrimaryPhoneType TC_HOME = new PrimaryPhoneType("home");
  public static final PrimaryPhoneType TC_MOBILE = new PrimaryPhoneType("mobile");

  private PrimaryPhoneType(String code) {
    super(code);
  }

  /** The typekey of the code, or null. */
  public static PrimaryPhoneType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }
}
